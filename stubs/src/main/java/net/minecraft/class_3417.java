// Stand-in for Minecraft 1.21.11 (intermediary name class_3417): SoundEvents.
package net.minecraft;

public class class_3417 {
    public static final class_6880.class_6883<class_3414> field_14725 = new class_6880.class_6883<>(null, new class_3414(class_2960.method_60655("minecraft", "ui.button.click")));
}
