// Stand-in for Minecraft 1.21.11 (intermediary name class_11908): KeyInput.
package net.minecraft;

public record class_11908(int comp_4795, int scancode, int modifiers) {
}
