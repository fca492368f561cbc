// Stand-in for Minecraft 1.21.11 (intermediary name class_639): only the members the mod calls.
package net.minecraft;

public final class class_639 {
    public static class_639 method_2950(String a0) { throw new UnsupportedOperationException("class_639.method_2950: not in the stand-in"); }
}
