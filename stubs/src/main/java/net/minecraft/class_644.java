// Stand-in for Minecraft 1.21.11 (intermediary name class_644): only the members the mod calls.
package net.minecraft;

public class class_644 {
    public void method_3004() {}
}
