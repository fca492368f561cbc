// Stand-in for Minecraft 1.21.11 (intermediary name class_312): Mouse: each frame (updateMouse) the cursor's
// movement since the last one turns the player, scaled by the mouse sensitivity as in the game.
package net.minecraft;

public class class_312 {
    private double dx, dy;

    /** The host moves the cursor by this much (screen units). */
    public void move(double dx, double dy) { this.dx += dx; this.dy += dy; }

    public void method_1606(double timeDelta) {
        class_310 client = class_310.method_1551();
        double scale = Math.pow(client.field_1690.method_42495().method_41753() * 0.6 + 0.2, 3) * 8, x = dx * scale, y = dy * scale;
        dx = dy = 0;
        if (client.field_1724 != null && client.field_1755 == null && (x != 0 || y != 0)) client.field_1724.method_5872(x, y);
    }
}
