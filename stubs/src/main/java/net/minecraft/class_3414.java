// Stand-in for Minecraft 1.21.11 (intermediary name class_3414): only the members the mod calls.
package net.minecraft;

public class class_3414 {
}
