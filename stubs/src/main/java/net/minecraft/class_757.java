// Stand-in for Minecraft 1.21.11 (intermediary name class_757): GameRenderer: the camera, and the field of
// view from the options.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }
    public float method_3196(class_4184 camera, float tickDelta, boolean changingFov) { return class_310.method_1551().field_1690.method_41808().method_41753(); }
}
