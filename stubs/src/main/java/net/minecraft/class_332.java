// Stand-in for Minecraft 1.21.11 (intermediary name class_332): DrawContext. Nothing is rendered; the text
// drawn in a frame is kept, in order, so the host can print what the player would see. Text drawn glyph by
// glyph from a font atlas texture (read through the host's glyph reader) joins into one line while the
// glyphs follow each other left to right on one row.
package net.minecraft;

import java.util.*;
import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    /** The host's reader of font atlases: the character a texture region shows, or null when it shows none. */
    public interface Glyphs { String at(class_2960 texture, float u, float v); }
    public static Glyphs glyphs;

    public final List<String> texts = new ArrayList<>();
    /** Where each of the texts starts on the screen (after the matrices), so the host can click on a text. */
    public final List<org.joml.Vector2f> at = new ArrayList<>();
    /** The rectangles filled in the frame: x1, y1, x2, y2, colour. */
    public final List<int[]> fills = new ArrayList<>();
    private final org.joml.Matrix3x2fStack matrices = new org.joml.Matrix3x2fStack(16);
    private boolean inRun;
    private int runX, runY;

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        String glyph = glyphs == null ? null : glyphs.at(texture, u, v);
        if (glyph != null) text(glyph, x, y, true);
    }
    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new int[] { x1, y1, x2, y2, color }); }
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {}
    public void method_44379(int x1, int y1, int x2, int y2) {}
    public void method_44380() {}
    public void method_51427(class_1799 stack, int x, int y) {}
    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        text(out.toString(), x, y, false);
    }
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) { text(text.getString(), x, y, false); }
    public org.joml.Matrix3x2fStack method_51448() { return matrices; }

    private void text(String text, int x, int y, boolean glyph) {
        boolean next = inRun && y == runY && x >= runX && x <= runX + 12;
        if (next) texts.set(texts.size() - 1, texts.getLast() + text);
        else if (glyph || !text.isBlank()) { texts.add(text); at.add(matrices.transformPosition(x, y, new org.joml.Vector2f())); }
        else return;
        inRun = glyph || next;
        runX = x; runY = y;
    }
}
