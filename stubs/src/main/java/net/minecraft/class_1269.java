// Stand-in for Minecraft 1.21.11 (intermediary name class_1269): only the members the mod calls.
package net.minecraft;

public interface class_1269 {
    boolean method_23665();
}
