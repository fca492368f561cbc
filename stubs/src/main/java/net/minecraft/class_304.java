// Stand-in for Minecraft 1.21.11 (intermediary name class_304): KeyBinding: a bound key, its held state and its queue of presses.
package net.minecraft;

import java.util.*;

public class class_304 {
    public static final List<class_304> ALL = new ArrayList<>();
    public final String id;
    public class_3675.class_306 key;
    private boolean pressed;
    private int timesPressed;

    public class_304(String id, class_3675.class_307 type, int code, class_304.class_11900 category) {
        this.id = id; this.key = type.method_1447(code);
        ALL.add(this);
    }

    public static void method_1426() {}
    public void method_1422(class_3675.class_306 key) { this.key = key; }
    public boolean method_1434() { return pressed; }
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** A key-down from the host: held, and one press queued. */
    public void press() { pressed = true; timesPressed++; }

    public record class_11900(class_2960 id) {
        public static class_304.class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
