// Stand-in for Minecraft 1.21.11 (intermediary name class_1934): GameMode.
package net.minecraft;

public enum class_1934 {
    field_9215, field_9220, field_9216, field_9219;

    /** survival, creative, adventure, spectator */
    public String method_8381() { return switch (this) { case field_9215 -> "survival"; case field_9220 -> "creative"; case field_9216 -> "adventure"; case field_9219 -> "spectator"; }; }
}
