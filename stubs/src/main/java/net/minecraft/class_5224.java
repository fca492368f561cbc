// Stand-in for Minecraft 1.21.11 (intermediary name class_5224): only the members the mod calls.
package net.minecraft;

public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
