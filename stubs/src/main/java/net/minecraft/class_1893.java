// Stand-in for Minecraft 1.21.11 (intermediary name class_1893): Enchantments: the keys of the enchantments the mod names.
package net.minecraft;

public interface class_1893 {
    public static class_5321<class_1887> field_50158 = new class_5321<>(class_2960.method_60655("minecraft", "breach"));
}
