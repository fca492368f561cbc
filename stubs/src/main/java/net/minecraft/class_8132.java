// Stand-in for Minecraft 1.21.11 (intermediary name class_8132): ThreePartsLayoutWidget: its header height.
package net.minecraft;

public class class_8132 {
    public int headerHeight = 33;

    public void method_48995(int height) { headerHeight = height; }
}
