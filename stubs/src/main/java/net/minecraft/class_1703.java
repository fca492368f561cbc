// Stand-in for Minecraft 1.21.11 (intermediary name class_1703): ScreenHandler: a menu's slots, the stack held
// on the cursor, and what a click on a slot does (pick up / put down, and swapping with a hotbar slot or the offhand).
package net.minecraft;

import java.util.*;

public abstract class class_1703 {
    public int field_7763;
    public final List<class_1735> slots = new ArrayList<>();
    class_1799 cursor = class_1799.field_8037;

    public class_1799 method_34255() { return cursor; }
    public class_1735 method_7611(int index) { return slots.get(index); }

    /** A click the interaction manager passes on: PICKUP swaps the cursor with the slot, SWAP the slot with inventory slot button (0-8 or 40). */
    public void click(int index, int button, class_1713 action, class_1657 player) {
        if (index < 0 || index >= slots.size()) return;
        class_1735 slot = slots.get(index);
        if (!slot.usable()) return;
        class_1799 stack = slot.method_7677();
        if (action == class_1713.field_7790) { slot.set(cursor); cursor = stack; }
        else if (action == class_1713.field_7791) { slot.set(player.method_31548().method_5438(button)); player.method_31548().method_5447(button, stack); }
    }
}
