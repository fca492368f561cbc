// Stand-in for Minecraft 1.21.11 (intermediary name class_364): Element: the input a screen hands to its children.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
    default boolean method_25406(class_11909 click) { return false; }
    default boolean method_25403(class_11909 click, double dx, double dy) { return false; }
    default boolean method_25401(double x, double y, double h, double v) { return false; }
    default boolean method_25404(class_11908 key) { return false; }
    /** A typed character (the host's "type" line). */
    default boolean method_25400(char chr) { return false; }
    default void method_25365(boolean focused) {}
    default boolean method_25370() { return false; }
}
