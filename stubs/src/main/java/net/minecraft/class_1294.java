// Stand-in for Minecraft 1.21.11 (intermediary name class_1294): StatusEffects: the effects the mod names.
package net.minecraft;

public class class_1294 {
    public static class_6880<class_1291> field_5925 = new class_6880.class_6883<>(new class_5321<>(class_2960.method_60655("minecraft", "night_vision")), new class_1291("Night Vision"));
}
