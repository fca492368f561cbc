// Stand-in for Minecraft 1.21.11 (intermediary name class_3966): only the members the mod calls.
package net.minecraft;

public class class_3966 extends class_239 {
    public class_1297 method_17782() { throw new UnsupportedOperationException("class_3966.method_17782: not in the stand-in"); }
}
