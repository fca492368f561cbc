// Stand-in for Minecraft 1.21.11 (intermediary name class_3532): only the members the mod calls.
package net.minecraft;

public class class_3532 {
    public static float method_15363(float a0, float a1, float a2) { throw new UnsupportedOperationException("class_3532.method_15363: not in the stand-in"); }
    public static float method_15393(float a0) { throw new UnsupportedOperationException("class_3532.method_15393: not in the stand-in"); }
}
