// Stand-in for Minecraft 1.21.11 (intermediary name class_1923): only the members the mod calls.
package net.minecraft;

public class class_1923 {
    public int field_9180;
    public int field_9181;
    public class_1923(int a0, int a1) {}
}
