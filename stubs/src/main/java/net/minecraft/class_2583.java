// Stand-in for Minecraft 1.21.11 (intermediary name class_2583): Style: click event, font and bold flag.
package net.minecraft;

/**
 * Just three attributes here; the game's Style also keeps colour, italics and more.
 */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, false);
    public final class_2558 clickEvent;
    public final class_11719 font;
    public final boolean bold;

    private class_2583(class_2558 clickEvent, class_11719 font, boolean bold) { this.clickEvent = clickEvent; this.font = font; this.bold = bold; }

    public class_2583 method_10958(class_2558 event) { return new class_2583(event, font, bold); }
    public class_2583 method_27704(class_11719 font) { return new class_2583(clickEvent, font, bold); }
    public class_2583 method_30938(boolean bold) { return new class_2583(clickEvent, font, bold); }
}
