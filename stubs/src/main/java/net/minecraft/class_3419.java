// Stand-in for Minecraft 1.21.11 (intermediary name class_3419): only the members the mod calls.
package net.minecraft;

public enum class_3419 {
    field_15250;
}
