// Stand-in for Minecraft 1.21.11 (intermediary name class_2248): only the members the mod calls.
package net.minecraft;

public class class_2248 {
    public class_5250 method_9518() { throw new UnsupportedOperationException("class_2248.method_9518: not in the stand-in"); }
    public class_2680 method_9564() { throw new UnsupportedOperationException("class_2248.method_9564: not in the stand-in"); }
}
