// Stand-in for Minecraft 1.21.11 (intermediary name class_2338): BlockPos.
package net.minecraft;

import java.util.*;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }

    /**
     * Builds a list of new positions up front, where the game yields one mutable position that it
     * reuses, so callers there must copy it (method_10062).
     */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        List<class_2338> all = new ArrayList<>();
        for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++)
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
                for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++) all.add(new class_2338(x, y, z));
        return all;
    }
    public static class_2338 method_49637(double x, double y, double z) { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static class_2338 method_49638(class_2374 pos) { return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215()); }
    public class_2338 method_10062() { return this; }
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10093(class_2350 d) { return method_10069(d.dx, d.dy, d.dz); }
}
