// Stand-in for Minecraft 1.21.11 (intermediary name class_3532): MathHelper: clamp and wrapping degrees.
package net.minecraft;

public class class_3532 {
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** Degrees wrapped into [-180, 180). */
    public static float method_15393(float degrees) {
        float d = degrees % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
