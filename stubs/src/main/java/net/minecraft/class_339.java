// Stand-in for Minecraft 1.21.11 (intermediary name class_339): ClickableWidget: bounds, message, active/visible, click and drag dispatch.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int x, y, width, height;
    protected class_2561 message;
    protected boolean hovered, focused;
    public class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
    protected abstract void method_47399(class_6382 builder);
    protected void method_37021(class_6382 builder) {}

    /**
     * The tooltip set through method_47400 is never drawn here; the game's render also shows it
     * while hovered or focused.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
    }

    public void method_25348(class_11909 click, boolean doubled) {}
    protected void method_25349(class_11909 click, double dx, double dy) {}
    public void method_25355(class_2561 message) { this.message = message; }
    public void method_25358(int width) { this.width = width; }
    public void method_53533(int height) { this.height = height; }
    public int method_25364() { return height; }
    public int method_25368() { return width; }
    public boolean method_25367() { return hovered; }
    public class_2561 method_25369() { return message; }
    @Override public boolean method_25370() { return focused; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public void method_46419(int y) { this.y = y; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    protected boolean inside(double mx, double my) { return field_22763 && field_22764 && mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // No press sound plays here; the game's widget plays one before calling its click handler.
        if (!inside(click.comp_4798(), click.comp_4799()) || click.method_74245() != 0) return false;
        method_25348(click, doubled);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (click.method_74245() != 0) return false;
        method_25349(click, dx, dy);
        return true;
    }
}
