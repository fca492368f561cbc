// Stand-in for Minecraft 1.21.11 (intermediary name class_4063): CloudRenderMode.
package net.minecraft;

public enum class_4063 {
    field_18162, field_18163, field_18164
}
