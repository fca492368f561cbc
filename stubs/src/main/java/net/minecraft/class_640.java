// Stand-in for Minecraft 1.21.11 (intermediary name class_640): only the members the mod calls.
package net.minecraft;

public class class_640 {
    public int method_2959() { throw new UnsupportedOperationException("class_640.method_2959: not in the stand-in"); }
}
