// Stand-in for Minecraft 1.21.11 (intermediary name class_1656): only the members the mod calls.
package net.minecraft;

public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}
