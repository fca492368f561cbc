// Stand-in for Minecraft 1.21.11 (intermediary name class_5481): OrderedText: replays its code points to a visitor.
package net.minecraft;

public interface class_5481 {
    boolean accept(class_5224 visitor);

    static class_5481 of(String text) {
        return visitor -> {
            int[] points = text.codePoints().toArray();
            for (int i = 0; i < points.length; i++) if (!visitor.accept(i, class_2583.field_24360, points[i])) return false;
            return true;
        };
    }
}
