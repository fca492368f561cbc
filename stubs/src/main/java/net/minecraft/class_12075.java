// Stand-in for Minecraft 1.21.11 (intermediary name class_12075): only the members the mod calls.
package net.minecraft;

public class class_12075 {
    public class_12076 field_63082;
}
