// Stand-in for Minecraft 1.21.11 (intermediary name class_2818): only the members the mod calls.
package net.minecraft;

public class class_2818 {
    public class_2826[] method_12006() { throw new UnsupportedOperationException("class_2818.method_12006: not in the stand-in"); }
    public int method_31607() { throw new UnsupportedOperationException("class_2818.method_31607: not in the stand-in"); }
}
