// Stand-in for Minecraft 1.21.11 (intermediary name class_1921): only the members the mod calls.
package net.minecraft;

public abstract class class_1921 {
    public static class_1921 method_75940(String a0, class_12247 a1) { throw new UnsupportedOperationException("class_1921.method_75940: not in the stand-in"); }
    public void method_60895(class_9801 a0) {}
}
