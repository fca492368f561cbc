// Stand-in for Minecraft 1.21.11 (intermediary name class_743): KeyboardInput: reads the movement keys each tick.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) { this.options = options; }

    public void method_3129() {
        boolean f = options.field_1894.method_1434(), b = options.field_1881.method_1434(), l = options.field_1913.method_1434(), r = options.field_1849.method_1434();
        field_54155 = new class_10185(f, b, l, r, options.field_1903.method_1434(), options.field_1832.method_1434(), options.field_1867.method_1434());
        field_55868 = new class_241((l ? 1 : 0) - (r ? 1 : 0), (f ? 1 : 0) - (b ? 1 : 0));
    }
}
