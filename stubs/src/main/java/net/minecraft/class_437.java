// Stand-in for Minecraft 1.21.11 (intermediary name class_437): Screen: title, size, children, input dispatch and the background a frame draws.
package net.minecraft;

import java.util.*;
import java.nio.file.Path;

/**
 * Key presses handle only Escape and the focused child, with none of Minecraft's Tab or arrow
 * focus navigation, and the background is flat colour fills where Minecraft draws a panorama.
 */
public abstract class class_437 implements class_364, class_4068 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    protected final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.title = title; }

    /** What method_1507 calls on the new screen: client, size and text renderer, then init. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client; field_22793 = client.field_1772; field_22789 = width; field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}
    public void method_25393() {}
    public void method_25432() {}
    public void method_29638(List<Path> paths) {}
    public class_2561 method_25440() { return title; }
    public boolean method_25421() { return true; }
    public boolean method_25422() { return true; }
    public void method_25419() { field_22787.method_1507(null); }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787.field_1687 == null) method_57728(context, delta);
        method_57734(context);
        method_57736(context, 0, 0, field_22789, field_22790);
    }

    protected void method_57728(class_332 context, float delta) { context.method_25294(0, 0, field_22789, field_22790, 0xFF101018); }
    protected void method_57736(class_332 context, int x, int y, int width, int height) { context.method_25294(x, y, x + width, y + height, 0x80000000); }
    /**
     * Empty here, so no blur is drawn, unlike Minecraft's Screen.
     */
    protected void method_57734(class_332 context) {}

    public List<? extends class_364> method_25396() { return children; }
    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }
    public class_364 focusedElement() { return focused; }
    protected void method_48265(class_364 element) { method_25395(element); }

    protected <T extends class_364> T method_25429(T child) { children.add(child); return child; }
    public <T extends class_364 & class_4068> T method_37063(T child) { drawables.add(child); return method_25429(child); }
    protected void method_37066(class_364 child) { children.remove(child); drawables.remove(child); }
    protected void method_37067() { children.clear(); drawables.clear(); focused = null; }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : List.copyOf(children))
            if (child.method_25402(click, doubled)) { method_25395(child); return true; }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) { return focused != null && focused.method_25406(click); }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) { return focused != null && focused.method_25403(click, dx, dy); }

    @Override
    public boolean method_25401(double x, double y, double h, double v) {
        // Each child is offered the scroll in turn until one takes it, whereas Minecraft sends it
        // only to the child under the mouse.
        for (class_364 child : List.copyOf(children)) if (child.method_25401(x, y, h, v)) return true;
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (key.comp_4795() == 256 && method_25422()) { method_25419(); return true; }
        return focused != null && focused.method_25404(key);
    }

    @Override
    public boolean method_25400(char chr) { return focused != null && focused.method_25400(chr); }
}
