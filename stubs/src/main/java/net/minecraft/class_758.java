// Stand-in for Minecraft 1.21.11 (intermediary name class_758): only the members the mod calls.
package net.minecraft;

public class class_758 {
    protected static boolean field_54018;
    public org.joml.Vector4f method_3211(class_4184 a0, int a1, class_9779 a2, float a3, class_638 a4) { throw new UnsupportedOperationException("class_758.method_3211: not in the stand-in"); }
}
