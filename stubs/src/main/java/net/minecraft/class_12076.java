// Stand-in for Minecraft 1.21.11 (intermediary name class_12076): only the members the mod calls.
package net.minecraft;

public class class_12076 {
    public class_243 field_63078;
}
