// Stand-in for Minecraft 1.21.11 (intermediary name class_4587): only the members the mod calls.
package net.minecraft;

public class class_4587 {
    public class_4587.class_4665 method_23760() { throw new UnsupportedOperationException("class_4587.method_23760: not in the stand-in"); }

    public static final class class_4665 {
        public org.joml.Matrix4f method_23761() { throw new UnsupportedOperationException("class_4665.method_23761: not in the stand-in"); }
    }
}
