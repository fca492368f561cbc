// Stand-in for Minecraft 1.21.11 (intermediary name class_1735): only the members the mod calls.
package net.minecraft;

public class class_1735 {
    public class_1799 method_7677() { throw new UnsupportedOperationException("class_1735.method_7677: not in the stand-in"); }
}
