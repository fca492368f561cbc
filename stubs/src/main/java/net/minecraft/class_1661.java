// Stand-in for Minecraft 1.21.11 (intermediary name class_1661): only the members the mod calls.
package net.minecraft;

public class class_1661 {
    public class_1799 method_5438(int a0) { throw new UnsupportedOperationException("class_1661.method_5438: not in the stand-in"); }
    public void method_61496(int a0) {}
    public int method_67532() { throw new UnsupportedOperationException("class_1661.method_67532: not in the stand-in"); }
}
