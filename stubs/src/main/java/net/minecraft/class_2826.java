// Stand-in for Minecraft 1.21.11 (intermediary name class_2826): ChunkSection: a 16-block cube of a chunk, read from the world.
package net.minecraft;

import java.util.function.*;

public class class_2826 {
    private final class_1937 world;
    private final class_2338 corner;

    class_2826(class_1937 world, class_2338 corner) { this.world = world; this.corner = corner; }

    public class_2680 method_12254(int x, int y, int z) { return world.method_8320(new class_2338(corner.x + x, corner.y + y, corner.z + z)); }
    /** Whether any of its blocks matches (air included, as the game's palette holds it). */
    public boolean method_19523(Predicate<class_2680> test) {
        for (int n = 0; n < 4096; n++) if (test.test(method_12254(n & 15, n >> 8, n >> 4 & 15))) return true;
        return false;
    }
}
