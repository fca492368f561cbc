// Stand-in for Minecraft 1.21.11 (intermediary name class_4588): only the members the mod calls.
package net.minecraft;

public interface class_4588 {
    class_4588 method_22915(float a0, float a1, float a2, float a3);
}
