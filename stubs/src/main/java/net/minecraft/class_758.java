// Stand-in for Minecraft 1.21.11 (intermediary name class_758): the fog renderer: with fog on, the colour
// fades toward the sky past the view distance; a frame asks it for the fog colour.
package net.minecraft;

public class class_758 {
    protected static boolean field_54018 = true;

    /** Clear daylight sky colour; alpha 0 when fog is off. */
    public org.joml.Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 tickCounter, float skyDarkness, class_638 world) {
        return new org.joml.Vector4f(0.62f, 0.75f, 1f, field_54018 ? 1f : 0f);
    }
}
