// Stand-in for Minecraft 1.21.11 (intermediary name class_287): BufferBuilder: collects the vertex positions
// (colours are not kept) and builds them into a buffer to draw.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.*;

public class class_287 implements class_4588 {
    private final List<org.joml.Vector3f> vertices = new ArrayList<>();

    public class_287(class_9799 a0, VertexFormat.class_5596 a1, VertexFormat a2) {}
    public class_4588 method_22915(float r, float g, float b, float a) { return this; }
    public class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { vertices.add(matrix.transformPosition(x, y, z, new org.joml.Vector3f())); return this; }
    /** Null when nothing was added, as in the game. */
    public class_9801 method_60794() { return vertices.isEmpty() ? null : new class_9801(List.copyOf(vertices)); }
}
