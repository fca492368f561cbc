// Stand-in for Minecraft 1.21.11 (intermediary name class_465): HandledScreen: a click on a slot goes through method_2383.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T handler;

    protected class_465(T handler, class_2561 title) { super(title); this.handler = handler; }

    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 action) {
        class_310 client = class_310.method_1551();
        client.field_1761.method_2906(handler.field_7763, slotId, button, action, client.field_1724);
    }
}
