// Stand-in for Minecraft 1.21.11 (intermediary name class_3489): only the members the mod calls.
package net.minecraft;

public final class class_3489 {
    public static class_6862<class_1792> field_42611;
}
