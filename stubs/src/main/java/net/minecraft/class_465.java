// Stand-in for Minecraft 1.21.11 (intermediary name class_465): HandledScreen: a click on a slot goes through
// method_2383. Slots that hold something show as buttons named after it (the player menu's offhand always,
// as "Offhand"); a click picks the stack up or puts the cursor's down. Closing it returns the player to their own
// menu and the cursor's stack to the inventory.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T handler;

    protected class_465(T handler, class_2561 title) { super(title); this.handler = handler; }

    @Override
    protected void method_25426() {
        for (int i = 0; i < handler.slots.size(); i++) {
            class_1735 slot = handler.slots.get(i);
            int id = i;
            class_1799 stack = slot.method_7677();
            boolean offhand = handler instanceof class_1723 && i == 45;
            if (stack.method_7960() && !offhand) continue;
            String label = offhand ? "Offhand" : stack.method_7964().getString() + (stack.method_7947() > 1 ? " × " + stack.method_7947() : "");
            method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> { method_2383(slot, id, 0, class_1713.field_7790); method_37067(); method_25426(); })
                    .method_46434(8, 8 + i * 20, 160, 18).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        if (handler instanceof class_1723) context.method_51439(field_22793, class_2561.method_43470("Offhand: " + (handler.method_7611(45).method_7677().method_7960() ? "empty" : handler.method_7611(45).method_7677().method_7964().getString())), 180, 8, -1, false);
        if (!handler.method_34255().method_7960()) context.method_51439(field_22793, class_2561.method_43470("Holding " + handler.method_34255().method_7964().getString()), 180, 28, -1, false);
    }

    @Override
    public void method_25432() {
        class_1657 player = field_22787.field_1724;
        if (player == null) return;
        player.field_7512 = player.field_7498;
        // What the cursor still holds goes back into the first free inventory slot, as the game offers it back.
        for (int slot = 0; slot < 36 && !handler.method_34255().method_7960(); slot++)
            if (player.method_31548().method_5438(slot).method_7960()) { player.method_31548().method_5447(slot, handler.method_34255()); handler.cursor = class_1799.field_8037; }
    }

    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 action) {
        class_310 client = class_310.method_1551();
        client.field_1761.method_2906(handler.field_7763, slotId, button, action, client.field_1724);
    }
}
