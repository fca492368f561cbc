// Stand-in for Minecraft 1.21.11 (intermediary name class_3610): only the members the mod calls.
package net.minecraft;

public final class class_3610 {
    public boolean method_15769() { throw new UnsupportedOperationException("class_3610.method_15769: not in the stand-in"); }
}
