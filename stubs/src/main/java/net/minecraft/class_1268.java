// Stand-in for Minecraft 1.21.11 (intermediary name class_1268): only the members the mod calls.
package net.minecraft;

public enum class_1268 {
    field_5808;
}
