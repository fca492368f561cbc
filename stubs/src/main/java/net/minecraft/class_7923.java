// Stand-in for Minecraft 1.21.11 (intermediary name class_7923): only the members the mod calls.
package net.minecraft;

public class class_7923 {
    public static class_7922<class_2248> field_41175;
}
