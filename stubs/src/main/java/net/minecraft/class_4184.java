// Stand-in for Minecraft 1.21.11 (intermediary name class_4184): only the members the mod calls.
package net.minecraft;

public class class_4184 {
    public org.joml.Quaternionf method_23767() { throw new UnsupportedOperationException("class_4184.method_23767: not in the stand-in"); }
    public class_243 method_71156() { throw new UnsupportedOperationException("class_4184.method_71156: not in the stand-in"); }
    public void method_19321(class_1937 a0, class_1297 a1, boolean a2, boolean a3, float a4) {}
    protected void method_19327(double a0, double a1, double a2) {}
    protected void method_19325(float a0, float a1) {}
}
