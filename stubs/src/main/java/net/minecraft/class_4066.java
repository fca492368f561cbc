// Stand-in for Minecraft 1.21.11 (intermediary name class_4066): ParticlesMode.
package net.minecraft;

public enum class_4066 {
    field_18197, field_18198, field_18199
}
