// Stand-in for Minecraft 1.21.11 (intermediary name class_757): only the members the mod calls.
package net.minecraft;

public class class_757 {
    public class_4184 method_19418() { throw new UnsupportedOperationException("class_757.method_19418: not in the stand-in"); }
    public float method_3196(class_4184 a0, float a1, boolean a2) { throw new UnsupportedOperationException("class_757.method_3196: not in the stand-in"); }
}
