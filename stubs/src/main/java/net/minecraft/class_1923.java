// Stand-in for Minecraft 1.21.11 (intermediary name class_1923): ChunkPos: a chunk's x and z.
package net.minecraft;

public class class_1923 {
    public int field_9180;
    public int field_9181;
    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
}
