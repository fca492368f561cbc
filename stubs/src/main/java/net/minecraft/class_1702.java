// Stand-in for Minecraft 1.21.11 (intermediary name class_1702): only the members the mod calls.
package net.minecraft;

public class class_1702 {
    public int method_7586() { throw new UnsupportedOperationException("class_1702.method_7586: not in the stand-in"); }
}
