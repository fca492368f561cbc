// Stand-in for Minecraft 1.21.11 (intermediary name class_7532): only the members the mod calls.
package net.minecraft;

public class class_7532 {
    public static void method_52722(class_332 a0, class_8685 a1, int a2, int a3, int a4) {}
}
