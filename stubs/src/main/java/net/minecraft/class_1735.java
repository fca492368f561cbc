// Stand-in for Minecraft 1.21.11 (intermediary name class_1735): Slot: one slot of an inventory in a menu
// (index -1: a slot of the menu's own that stays empty, as the crafting grid here).
package net.minecraft;

public class class_1735 {
    private final class_1661 inventory;
    private final int index;

    public class_1735(class_1661 inventory, int index) { this.inventory = inventory; this.index = index; }

    public class_1799 method_7677() { return inventory.method_5438(index); }
    boolean usable() { return index >= 0; }
    void set(class_1799 stack) { inventory.method_5447(index, stack); }
}
