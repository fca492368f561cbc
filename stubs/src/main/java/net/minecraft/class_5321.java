// Stand-in for Minecraft 1.21.11 (intermediary name class_5321): only the members the mod calls.
package net.minecraft;

public class class_5321<T> {
    public class_2960 method_29177() { throw new UnsupportedOperationException("class_5321.method_29177: not in the stand-in"); }
}
