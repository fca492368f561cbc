// Stand-in for Minecraft 1.21.11 (intermediary name class_312): only the members the mod calls.
package net.minecraft;

public class class_312 {
    public void method_1606(double a0) {}
}
