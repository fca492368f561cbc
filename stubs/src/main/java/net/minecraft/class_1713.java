// Stand-in for Minecraft 1.21.11 (intermediary name class_1713): only the members the mod calls.
package net.minecraft;

public enum class_1713 {
    field_7790, field_7791;
}
