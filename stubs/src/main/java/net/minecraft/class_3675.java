// Stand-in for Minecraft 1.21.11 (intermediary name class_3675): InputUtil: keys by code, and the raw key state the host sets.
package net.minecraft;

import java.util.*;

public class class_3675 {
    /** Keys held down right now, by GLFW code (set by the host). */
    public static final Set<Integer> DOWN = new HashSet<>();

    public static boolean method_15987(class_1041 window, int code) { return DOWN.contains(code); }

    public static final class class_306 {
        public final int code;

        class_306(int code) { this.code = code; }

        public class_2561 method_27445() { return class_2561.method_43470(name(code)); }

        static String name(int code) {
            if (code >= 65 && code <= 90 || code >= 48 && code <= 57) return String.valueOf((char) code);
            if (code >= 290 && code <= 314) return "F" + (code - 289);
            return switch (code) {
                case 32 -> "Space"; case 256 -> "Escape"; case 257 -> "Enter"; case 258 -> "Tab"; case 259 -> "Backspace"; case 261 -> "Delete";
                case 262 -> "Right Arrow"; case 263 -> "Left Arrow"; case 264 -> "Down Arrow"; case 265 -> "Up Arrow";
                case 340 -> "Left Shift"; case 341 -> "Left Control"; case 342 -> "Left Alt";
                case 344 -> "Right Shift"; case 345 -> "Right Control"; case 346 -> "Right Alt";
                default -> "Key " + code;
            };
        }
    }

    public enum class_307 {
        field_1668;

        public class_3675.class_306 method_1447(int code) { return new class_306(code); }
    }
}
