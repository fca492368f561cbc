// Stand-in for Minecraft 1.21.11 (intermediary name class_1109): only the members the mod calls.
package net.minecraft;

public class class_1109 implements class_1113 {
    public static class_1109 method_4757(class_3414 a0, float a1, float a2) { throw new UnsupportedOperationException("class_1109.method_4757: not in the stand-in"); }
}
