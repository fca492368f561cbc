// Stand-in for Minecraft 1.21.11 (intermediary name class_2350): Direction.
package net.minecraft;

/**
 * Six directions in the game's order, with offsets.
 */
public enum class_2350 {
    field_11033(0, -1, 0, "down"), field_11036(0, 1, 0, "up"), field_11043(0, 0, -1, "north"),
    field_11035(0, 0, 1, "south"), field_11039(-1, 0, 0, "west"), field_11034(1, 0, 0, "east");

    public final int dx, dy, dz;
    private final String id;

    class_2350(int dx, int dy, int dz, String id) { this.dx = dx; this.dy = dy; this.dz = dz; this.id = id; }

    public String method_10151() { return id; }
}
