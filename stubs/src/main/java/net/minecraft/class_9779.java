// Stand-in for Minecraft 1.21.11 (intermediary name class_9779): only the members the mod calls.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean a0);
}
