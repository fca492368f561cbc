// Stand-in for Minecraft 1.21.11 (intermediary name class_631): ClientChunkManager: the loaded chunks of the world.
package net.minecraft;

public class class_631 {
    private final class_1937 world;

    public class_631(class_1937 world) { this.world = world; }

    /** The chunk at chunk coordinates x, z, or null when it is not loaded (outside the world's square). */
    public class_2818 method_12126(int x, int z, boolean create) {
        return world.method_22340(new class_2338(x * 16, 0, z * 16)) || world.method_22340(new class_2338(x * 16 + 15, 0, z * 16 + 15)) ? new class_2818(world, x, z) : null;
    }
}
