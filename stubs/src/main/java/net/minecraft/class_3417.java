// Stand-in for Minecraft 1.21.11 (intermediary name class_3417): only the members the mod calls.
package net.minecraft;

public class class_3417 {
    public static class_6880.class_6883<class_3414> field_14725;
}
