// Stand-in for Minecraft 1.21.11 (intermediary name class_746): ClientPlayerEntity: the player of this client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_638 world, GameProfile profile) { super(world, profile); }

    @Override public boolean method_68878() { return class_310.method_1551().field_1761.method_2920() == class_1934.field_9220; }
    @Override public boolean method_7325() { return class_310.method_1551().field_1761.method_2920() == class_1934.field_9219; }

    /** The movement the keyboard input asks for; the host reads the keys into it each tick. */
    public class_744 field_3913 = new class_744();

    /**
     * tickMovement: walks along the input at the game's walking speed (0.2158 blocks a tick), jumps
     * (0.42 up) from the ground and falls (gravity 0.08, drag 0.98), stopped by solid blocks, which
     * sets the horizontal collision flag as the game does.
     */
    public void method_6007() {
        class_241 in = field_3913.field_55868;
        double len = Math.hypot(in.x(), in.y()), r = Math.toRadians(yaw), s = len == 0 ? 0 : 0.2158 / Math.max(1, len);
        double mx = (in.x() * Math.cos(r) - in.y() * Math.sin(r)) * s, mz = (in.y() * Math.cos(r) + in.x() * Math.sin(r)) * s;
        // Flying (the abilities' flag) has no gravity: jump rises and sneak sinks, 0.375 a tick.
        boolean flying = method_31549().field_7479;
        double vy = flying ? ((field_3913.field_54155.jump() ? 1 : 0) - (field_3913.field_54155.sneak() ? 1 : 0)) * 0.375
                : field_3913.field_54155.jump() && method_24828() ? 0.42 : velocity.field_1351;
        double dy = clamp(1, vy);
        y += dy;
        velocity = new class_243(0, dy == vy && !flying ? (vy - 0.08) * 0.98 : 0, 0);
        double dx = clamp(0, mx); x += dx;
        double dz = clamp(2, mz); z += dz;
        field_5976 = dx != mx || dz != mz;
    }

    /** The part of a move along one axis (0 x, 1 y, 2 z) that the solid blocks in the way let through. */
    private double clamp(int axis, double d) {
        if (d == 0) return 0;
        class_238 b = method_5829();
        double[] lo = { b.field_1323, b.field_1322, b.field_1321 }, hi = { b.field_1320, b.field_1325, b.field_1324 };
        double[] from = lo.clone(), to = hi.clone();
        from[axis] += Math.min(d, 0); to[axis] += Math.max(d, 0);
        for (int bx = (int) Math.floor(from[0] + 1e-7); bx < Math.ceil(to[0] - 1e-7); bx++)
            for (int by = (int) Math.floor(from[1] + 1e-7); by < Math.ceil(to[1] - 1e-7); by++)
                for (int bz = (int) Math.floor(from[2] + 1e-7); bz < Math.ceil(to[2] - 1e-7); bz++) {
                    if (world.method_8320(new class_2338(bx, by, bz)).method_26215()) continue;
                    int edge = axis == 0 ? bx : axis == 1 ? by : bz;
                    double room = d > 0 ? edge - hi[axis] : edge + 1 - lo[axis];
                    if (d > 0 ? room >= -1e-7 : room <= 1e-7) d = d > 0 ? Math.min(d, Math.max(0, room)) : Math.max(d, Math.min(0, room));
                }
        return d;
    }
}
