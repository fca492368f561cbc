// Stand-in for Minecraft 1.21.11 (intermediary name class_1269): ActionResult: whether an action was taken.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = () -> false, field_5812 = () -> true;

    boolean method_23665();
}
