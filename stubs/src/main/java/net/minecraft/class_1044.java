// Stand-in for Minecraft 1.21.11 (intermediary name class_1044): only the members the mod calls.
package net.minecraft;

public abstract class class_1044 {
}
