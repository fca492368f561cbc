// Stand-in for Minecraft 1.21.11 (intermediary name class_10185): PlayerInput: forward, backward, left,
// right, jump, sneak, sprint.
package net.minecraft;

public record class_10185(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean sneak, boolean sprint) {
}
