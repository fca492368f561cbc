// Stand-in for Minecraft 1.21.11 (intermediary name class_1294): only the members the mod calls.
package net.minecraft;

public class class_1294 {
    public static class_6880<class_1291> field_5925;
}
