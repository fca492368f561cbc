// Stand-in for Minecraft 1.21.11 (intermediary name class_1702): HungerManager: a full food bar.
package net.minecraft;

public class class_1702 {
    public int method_7586() { return 20; }
}
