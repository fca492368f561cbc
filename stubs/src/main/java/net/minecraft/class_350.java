// Stand-in for Minecraft 1.21.11 (intermediary name class_350): EntryListWidget: its entries, and the header/footer separators a list draws.
package net.minecraft;

import java.util.*;

/**
 * Draws only its header and footer separators as flat fills; it neither renders its entries nor
 * scrolls, as Minecraft's list does.
 */
public abstract class class_350<E> extends class_339 {
    protected final List<E> entries = new ArrayList<>();

    public class_350(int x, int y, int width, int height) { super(x, y, width, height, class_2561.method_43470("")); }

    public List<E> method_25396() { return entries; }

    protected void method_57713(class_332 context) { context.method_25294(x, y - 2, x + width, y, 0x55FFFFFF); }

    protected void method_57715(class_332 context) { context.method_25294(x, y + height, x + width, y + height + 2, 0x55FFFFFF); }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_57713(context);
        method_57715(context);
    }
}
