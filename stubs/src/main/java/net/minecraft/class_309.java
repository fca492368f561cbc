// Stand-in for Minecraft 1.21.11 (intermediary name class_309): only the members the mod calls.
package net.minecraft;

public class class_309 {
    public void method_1455(String a0) {}
}
