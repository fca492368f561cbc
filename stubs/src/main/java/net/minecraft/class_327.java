// Stand-in for Minecraft 1.21.11 (intermediary name class_327): TextRenderer: widths and line wrapping with a fixed 6-pixel advance (4 for a space).
package net.minecraft;

import java.util.*;

public class class_327 {
    static int advance(int codePoint) { return codePoint == ' ' ? 4 : 6; }

    public int method_27525(class_5348 text) { return text.getString().codePoints().map(class_327::advance).sum(); }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int used = 0;
            for (String word : paragraph.split(" ", -1)) {
                int w = word.codePoints().map(class_327::advance).sum();
                // A word wider than the width stays whole on its own line here; the game breaks it
                // between characters.
                if (line.length() > 0 && used + 4 + w > width) { lines.add(class_5481.of(line.toString())); line.setLength(0); used = 0; }
                if (line.length() > 0) { line.append(' '); used += 4; }
                line.append(word); used += w;
            }
            lines.add(class_5481.of(line.toString()));
        }
        return lines;
    }
}
