// Stand-in for Minecraft 1.21.11 (intermediary name class_746): only the members the mod calls.
package net.minecraft;

public class class_746 extends class_742 {
}
