// Stand-in for Minecraft 1.21.11 (intermediary name class_4184): Camera: follows the focused entity's eyes
// and rotation each frame (method_19321); its position and rotation can be set.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw, pitch;
    private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();

    public org.joml.Quaternionf method_23767() { return rotation; }
    public class_243 method_71156() { return pos; }
    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }

    public void method_19321(class_1937 world, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        method_19325(focused.method_36454(), focused.method_36455());
        method_19327(focused.method_23317(), focused.method_23320(), focused.method_23321());
    }

    protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw; this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0);
    }
}
