// Stand-in for Minecraft 1.21.11 (intermediary name class_2248): Block: its id, hardness, whether it is air,
// and its default state. A block enters the block registry (class_7923.field_41175) when it is made.
package net.minecraft;

public class class_2248 {
    final float hardness;
    final boolean air;
    private final class_2680 state = new class_2680(this);
    private final String name;

    public class_2248(class_2960 id, String name, float hardness, boolean air) {
        this.name = name; this.hardness = hardness; this.air = air;
        class_7923.BLOCKS.put(this, id);
    }

    public class_5250 method_9518() { return class_2561.method_43470(name); }
    public class_2680 method_9564() { return state; }
}
