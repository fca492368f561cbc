// Stand-in for Minecraft 1.21.11 (intermediary name class_2818): WorldChunk: a 16-wide column of the world, in sections.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final int x, z;

    class_2818(class_1937 world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public class_2826[] method_12006() {
        class_2826[] sections = new class_2826[world.method_32890()];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(world, new class_2338(x * 16, world.bottom + i * 16, z * 16));
        return sections;
    }
    public int method_31607() { return world.bottom; }
}
