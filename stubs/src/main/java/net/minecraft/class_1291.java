// Stand-in for Minecraft 1.21.11 (intermediary name class_1291): only the members the mod calls.
package net.minecraft;

public class class_1291 {
    public class_2561 method_5560() { throw new UnsupportedOperationException("class_1291.method_5560: not in the stand-in"); }
}
