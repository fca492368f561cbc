// Stand-in for Minecraft 1.21.11 (intermediary name class_4587): MatrixStack: the world render's matrices
// (the stand-in camera's view needs no transform, so its entry stays the identity).
package net.minecraft;

public class class_4587 {
    private final class_4665 entry = new class_4665();

    public class_4587.class_4665 method_23760() { return entry; }

    public static final class class_4665 {
        private final org.joml.Matrix4f position = new org.joml.Matrix4f();

        public org.joml.Matrix4f method_23761() { return position; }
    }
}
