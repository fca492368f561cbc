// Stand-in for Minecraft 1.21.11 (intermediary name class_9801): BuiltBuffer: the built vertex positions.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    public final java.util.List<org.joml.Vector3f> vertices;

    public class_9801(java.util.List<org.joml.Vector3f> vertices) { this.vertices = vertices; }

    @Override public void close() {}
}
