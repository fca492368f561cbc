// Stand-in for Minecraft 1.21.11 (intermediary name class_631): only the members the mod calls.
package net.minecraft;

public class class_631 {
    public class_2818 method_12126(int a0, int a1, boolean a2) { throw new UnsupportedOperationException("class_631.method_12126: not in the stand-in"); }
}
