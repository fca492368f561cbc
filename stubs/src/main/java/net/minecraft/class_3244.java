// Stand-in for Minecraft 1.21.11 (intermediary name class_3244): only the members the mod calls.
package net.minecraft;

public class class_3244 {
    public void method_14363(double a0, double a1, double a2, float a3, float a4) {}
}
