// Stand-in for Minecraft 1.21.11 (intermediary name class_124): only the members the mod calls.
package net.minecraft;

public enum class_124 {
    field_1067;
}
