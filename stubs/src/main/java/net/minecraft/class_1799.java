// Stand-in for Minecraft 1.21.11 (intermediary name class_1799): ItemStack: an item and a count; the empty
// stack holds air. The stand-in items take no damage.
package net.minecraft;

import java.util.*;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);
    private final class_1792 item;
    int count;
    /** Enchantments, set on the stacks the world hands out. */
    public class_9304 enchantments = class_9304.EMPTY;

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = (class_1792) item; this.count = count; }

    public boolean method_31574(class_1792 other) { return item == other; }
    public class_9304 method_58657() { return enchantments; }
    public class_1792 method_7909() { return item; }
    public int method_7919() { return 0; }
    public float method_7924(class_2680 state) { return 1f; }
    public int method_7936() { return 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public boolean method_7963() { return false; }
    public boolean method_31573(class_6862<class_1792> tag) { return tag.members.contains(item); }
    public class_2561 method_7964() { return class_2561.method_43470(item.name); }
}
