// Stand-in for Minecraft 1.21.11 (intermediary name class_287): only the members the mod calls.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_287 implements class_4588 {
    public class_287(class_9799 a0, VertexFormat.class_5596 a1, VertexFormat a2) {}
    public class_4588 method_22915(float r, float g, float b, float a) { return this; }
    public class_4588 method_22918(org.joml.Matrix4f a0, float a1, float a2, float a3) { throw new UnsupportedOperationException("class_287.method_22918: not in the stand-in"); }
    public class_9801 method_60794() { throw new UnsupportedOperationException("class_287.method_60794: not in the stand-in"); }
}
