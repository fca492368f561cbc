// Stand-in for Minecraft 1.21.11 (intermediary name class_11910): MouseInput.
package net.minecraft;

public record class_11910(int button, int modifiers) {
}
