// Stand-in for Minecraft 1.21.11 (intermediary name class_342): TextFieldWidget: its text, listener and length limit; typed characters go in.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Typing only appends a character and Backspace only drops the last one, with none of Minecraft's
 * cursor, selection or text predicate; drawing shows the bare text and ignores the placeholder and
 * background flag.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;
    public class_2561 placeholder;
    public boolean drawsBackground = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }
    public void method_1863(Consumer<String> listener) { this.listener = listener; }
    public void method_1880(int maxLength) { this.maxLength = maxLength; if (text.length() > maxLength) method_1852(text); }
    public String method_1882() { return text; }
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) { context.method_51439(null, class_2561.method_43470(text), x, y, -1, false); }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        boolean hit = inside(click.comp_4798(), click.comp_4799());
        method_25365(hit);
        return hit;
    }

    @Override
    public boolean method_25400(char chr) {
        if (!method_25370() || !field_22763) return false;
        if (text.length() < maxLength) method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!method_25370() || key.comp_4795() != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }
}
