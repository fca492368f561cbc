// Stand-in for Minecraft 1.21.11 (intermediary name class_276): Framebuffer.
package net.minecraft;

public class class_276 {
}
