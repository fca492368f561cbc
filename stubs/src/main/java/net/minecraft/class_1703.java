// Stand-in for Minecraft 1.21.11 (intermediary name class_1703): only the members the mod calls.
package net.minecraft;

public abstract class class_1703 {
    public int field_7763;
    public class_1799 method_34255() { throw new UnsupportedOperationException("class_1703.method_34255: not in the stand-in"); }
    public class_1735 method_7611(int a0) { throw new UnsupportedOperationException("class_1703.method_7611: not in the stand-in"); }
}
