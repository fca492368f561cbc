// Stand-in for Minecraft 1.21.11 (intermediary name class_3481): only the members the mod calls.
package net.minecraft;

public final class class_3481 {
    public static class_6862<class_2248> field_15475;
    public static class_6862<class_2248> field_15503;
}
