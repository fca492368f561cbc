// Stand-in for Minecraft 1.21.11 (intermediary name class_1041): Window: a fixed scaled size (no real window here).
package net.minecraft;

public final class class_1041 {
    public int width = 960, height = 540;
    public boolean fullscreen;

    public int method_4486() { return width; }
    public int method_4502() { return height; }
    public double method_4495() { return 2.0; }
    public boolean method_4498() { return fullscreen; }
    public void method_4500() { fullscreen = !fullscreen; }
}
