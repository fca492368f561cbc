// Stand-in for Minecraft 1.21.11 (intermediary name class_5348): only the members the mod calls.
package net.minecraft;

public interface class_5348 {
    String getString();
}
