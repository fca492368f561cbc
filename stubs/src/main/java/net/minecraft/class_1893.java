// Stand-in for Minecraft 1.21.11 (intermediary name class_1893): only the members the mod calls.
package net.minecraft;

public interface class_1893 {
    public static class_5321<class_1887> field_50158 = null;
}
