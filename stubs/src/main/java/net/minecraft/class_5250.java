// Stand-in for Minecraft 1.21.11 (intermediary name class_5250): MutableText: a literal string with a style.
package net.minecraft;

import java.util.function.UnaryOperator;

/**
 * Equality compares only the string, while Minecraft's MutableText also compares style and
 * siblings, and method_27692 ignores its formatting argument instead of applying it.
 */
public class class_5250 implements class_2561 {
    private final String text;
    public class_2583 style = class_2583.field_24360;

    class_5250(String text) { this.text = text; }

    @Override public String getString() { return text; }
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
    public class_5250 method_27692(class_124 formatting) { return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> styler) { style = styler.apply(style); return this; }

    @Override public boolean equals(Object o) { return o instanceof class_2561 t && t.getString().equals(text); }
    @Override public int hashCode() { return text.hashCode(); }
    @Override public String toString() { return text; }
}
