// Stand-in for Minecraft 1.21.11 (intermediary name class_1887): only the members the mod calls.
package net.minecraft;

public final class class_1887 {
}
