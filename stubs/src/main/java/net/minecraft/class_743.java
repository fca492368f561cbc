// Stand-in for Minecraft 1.21.11 (intermediary name class_743): only the members the mod calls.
package net.minecraft;

public class class_743 extends class_744 {
    public void method_3129() {}
}
