// Stand-in for Minecraft 1.21.11 (intermediary name class_1661): PlayerInventory: 41 slots (hotbar 0-8, main
// 9-35, armour 36-39, offhand 40), filled by the world as the player joins, and the selected hotbar slot.
package net.minecraft;

import java.util.*;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    private int selected;

    public class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
    public void method_61496(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
    public int method_67532() { return selected; }
}
