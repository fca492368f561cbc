// Stand-in for Minecraft 1.21.11 (intermediary name class_241): only the members the mod calls.
package net.minecraft;

public class class_241 {
    public static class_241 field_1340;
}
