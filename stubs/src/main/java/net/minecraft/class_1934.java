// Stand-in for Minecraft 1.21.11 (intermediary name class_1934): only the members the mod calls.
package net.minecraft;

public enum class_1934 {
    ;
    public String method_8381() { throw new UnsupportedOperationException("class_1934.method_8381: not in the stand-in"); }
}
