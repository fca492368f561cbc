// Stand-in for Minecraft 1.21.11 (intermediary name class_1144): only the members the mod calls.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 a0) {}
}
