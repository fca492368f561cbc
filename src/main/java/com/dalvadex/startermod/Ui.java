/*
 * Client-side drawing helpers that keep a shared palette and text style, draw text, and draw
 * rounded panels. applyStyle rewrites the public static colours and STYLE from ModConfig.data and
 * q0044, so it must run after config changes and before drawing if the new look is to show. When
 * smoothFont is on, width and text both lay glyphs out with the same ADVANCE table, so measured
 * and drawn widths agree. lines still wraps with the game font's own measuring. The panel helpers
 * build on rounded, which fills rectangles and stamps corner textures.
 */
package com.dalvadex.startermod;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class Ui {

    /**
     * These fields are deliberately mutable: applyStyle reassigns them, and every drawing helper
     * reads them at call time.
     */
    public static int WHITE = 0xFFFAFAFA;
    public static int MUTED = 0xFFA3A3A3;
    public static int FAINT = 0xFF767676;
    public static int PANEL = 0xFF080808;
    public static int ACCENT = 0xFFF4F4F4;

    /**
     * Attaches the font id startermod:ui. applyStyle swaps this for the empty style when
     * smoothFont is off.
     */
    public static class_2583 STYLE = class_2583.field_24360.method_27704(
            new class_11719.class_11721(class_2960.method_60655("startermod", "ui"))
    );

    // Glyph advances for code points 32-255, followed by the characters in EXTRA.
    private static final float[] ADVANCE = {2.8333F, 3.0F, 4.5F, 6.3333F, 6.5F, 9.8333F, 6.5F, 3.0F, 3.5F, 3.6667F, 5.0F, 6.5F, 2.8333F, 4.5F, 3.0F, 3.6667F, 6.5F, 4.1667F, 6.1667F, 6.3333F, 6.5F, 6.0F, 6.3333F, 5.6667F, 6.3333F, 6.3333F, 3.0F, 3.1667F, 6.5F, 6.6667F, 6.6667F, 5.1667F, 9.8333F, 6.6667F, 6.5F, 7.3333F, 7.1667F, 6.0F, 5.8333F, 7.5F, 7.3333F, 2.6667F, 5.6667F, 6.6667F, 5.6667F, 9.0F, 7.5F, 7.8333F, 6.3333F, 7.8333F, 6.5F, 6.5F, 6.5F, 7.3333F, 6.8333F, 9.8333F, 6.8333F, 6.8333F, 6.3333F, 3.6667F, 3.6667F, 3.6667F, 4.6667F, 4.5F, 3.1667F, 5.6667F, 6.1667F, 5.6667F, 6.1667F, 5.8333F, 3.6667F, 6.1667F, 6.0F, 2.5F, 2.5F, 5.5F, 2.5F, 8.8333F, 6.0F, 6.0F, 6.1667F, 6.1667F, 3.8333F, 5.1667F, 3.3333F, 6.0F, 5.6667F, 8.1667F, 5.5F, 5.6667F, 5.6667F, 4.3333F, 3.5F, 4.3333F, 6.6667F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 6.5F, 2.8333F, 3.0F, 5.6667F, 6.1667F, 7.1667F, 5.5F, 2.8333F, 5.8333F, 5.8333F, 9.1667F, 4.6667F, 5.8333F, 6.6667F, 6.5F, 6.6667F, 4.6667F, 4.6667F, 6.6667F, 4.3333F, 4.5F, 3.1667F, 6.0F, 6.0F, 3.0F, 2.6667F, 3.0F, 4.6667F, 5.8333F, 8.0F, 8.5F, 8.8333F, 5.0F, 6.6667F, 6.6667F, 6.6667F, 6.6667F, 6.6667F, 6.6667F, 9.8333F, 7.3333F, 6.0F, 6.0F, 6.0F, 6.0F, 2.6667F, 2.6667F, 2.6667F, 2.8333F, 7.3333F, 7.5F, 7.8333F, 7.8333F, 7.8333F, 7.8333F, 7.8333F, 6.6667F, 7.8333F, 7.3333F, 7.3333F, 7.3333F, 7.3333F, 6.8333F, 6.3333F, 6.1667F, 5.6667F, 5.6667F, 5.6667F, 5.6667F, 5.6667F, 5.6667F, 9.1667F, 5.6667F, 5.8333F, 5.8333F, 5.8333F, 5.8333F, 2.5F, 2.5F, 2.5F, 2.5F, 5.8333F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.5F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 5.6667F, 6.1667F, 5.5F, 3.8333F, 3.8333F, 9.5F, 8.3333F, 9.5F, 8.3333F, 5.6667F, 8.6667F, 6.5F, 8.8333F, 9.1667F, 9.1667F, 6.6667F, 6.5F};

    /**
     * Code points found here map to atlas slots 224 and up, after the 224 slots for 32-255.
     */
    private static final String EXTRA = "‹›←↑→↓•…✦✓○●×−";

    /**
     * True only while q0044.active() holds and the tier is any string other than "normal".
     */
    public static boolean paidAppearance() {
        return q0044.active() && !q0044.tier.equals("normal");
    }

    public static void applyStyle() {
        ModConfig.Data d = ModConfig.data;
        // Without that appearance, the config's own fields are overwritten with defaults, so
        // locked options cannot persist.
        if (!paidAppearance()) { d.uiSize = 1.0f; d.starMotion = true; d.uiAnimations = true; d.smoothFont = true; d.animationMs = 180; }
        int[] panels = {0xFF080808, 0xFF090F1C, 0xFF120D19, 0xFF081510, 0xFF1A1115, 0xFF0B1420};
        int[] accents = {0xFFF4F4F4, 0xFF91B8FF, 0xFFC4A0FF, 0xFF8EDABB, 0xFFEAB6B6, 0xFF8DDFE7};
        // Tier 2 is "premium" and 1 is "plus"; an inactive state or any other tier string gives 0.
        int tier = !q0044.active() ? 0 : q0044.tier.equals("premium") ? 2 : q0044.tier.equals("plus") ? 1 : 0;
        // floorMod wraps negative presets, so -1 becomes 5. Tier 0 is pinned to the first preset.
        int p = Math.floorMod(d.uiPreset, 6); if (tier == 0) p = 0;
        PANEL = panels[p]; ACCENT = accents[p];
        // OR-ing 0xFF000000 forces the custom colours opaque whatever alpha the config holds.
        if (tier > 0 && d.customColors) { PANEL = 0xFF000000 | d.customPanel; ACCENT = 0xFF000000 | d.customAccent; }
        WHITE = 0xFFFAFAFA; MUTED = 0xFFA3A3A3; FAINT = 0xFF767676;
        // Keeps 75% of the base dark panel; for example, a custom red channel of 0xFF becomes
        // 0x08*0.75 + 0xFF*0.25, about 69.
        if (tier > 0 && d.customColors) PANEL = blend(0xFF080808, PANEL, 0.25f);
        STYLE = d.smoothFont ? class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("startermod", "ui"))) : class_2583.field_24360;
    }

    public static class_5250 ui(String text) { return class_2561.method_43470(text).method_10862(STYLE); }

    public static int width(String text) {
        // Without smoothFont, measurement falls back to the game font on the styled text.
        if (!ModConfig.data.smoothFont) return class_310.method_1551().field_1772.method_27525(ui(text));
        float w = 0;
        for (int cp : text.codePoints().toArray()) {
            // Each known code point gets an atlas index, for example '•', EXTRA position 6, gives
            // 230. Any other code point gets -1 and is measured by the game font.
            int ix = cp >= 32 && cp < 256 ? cp - 32 : EXTRA.indexOf(cp) < 0 ? -1 : 224 + EXTRA.indexOf(cp);
            w += ix >= 0 ? ADVANCE[ix] : class_310.method_1551().field_1772.method_27525(ui(new String(Character.toChars(cp))));
        }
        // Fractional advances are summed first and rounded once, so rounding error does not build
        // up per glyph.
        return Math.round(w);
    }

    public static String trim(String text, int width) {
        int i = 0;
        // Grows the prefix one whole code point at a time, so surrogate pairs stay intact. It
        // re-measures the full prefix each step and stops before the first one wider than the
        // limit. Limits below 1 act as 1.
        while (i < text.length()) { int next = i + Character.charCount(text.codePointAt(i)); if (width(text.substring(0, next)) > Math.max(1, width)) break; i = next; }
        return text.substring(0, i);
    }

    /**
     * Wrapping uses the game font's measurement with STYLE, with a floor of 1 pixel on the width.
     */
    public static List<class_5481> lines(String text, int width) {
        return class_310.method_1551().field_1772.method_1728(ui(text), Math.max(1, width));
    }

    public static void text(class_332 g, String text, int x, int y, int color) {
        if (!ModConfig.data.smoothFont) { g.method_51439(class_310.method_1551().field_1772, ui(text), x, y, color, false); return; }
        float dx = x;
        for (int cp : text.codePoints().toArray()) {
            int ix = cp >= 32 && cp < 256 ? cp - 32 : EXTRA.indexOf(cp) < 0 ? -1 : 224 + EXTRA.indexOf(cp);
            String s = new String(Character.toChars(cp));
            // The atlas is 16 cells across with 96x72 cells, so index 33 ('A') samples u=96,
            // v=144. Each cell is drawn into 16x12 pixels, one pixel left of the pen.
            if (ix >= 0) g.method_25293(class_10799.field_56883, class_2960.method_60655("startermod", "textures/gui/type.png"), Math.round(dx) - 1, y, (ix % 16) * 96, (ix / 16) * 72, 16, 12, 96, 72, 16 * 96, 15 * 72, color);
            else g.method_51439(class_310.method_1551().field_1772, ui(s), Math.round(dx), y, color, false);
            // The pen moves by the same advance that width uses, keeping centring consistent.
            dx += ix >= 0 ? ADVANCE[ix] : class_310.method_1551().field_1772.method_27525(ui(s));
        }
    }

    /**
     * Only code points are collected, and the style argument is ignored. Returning true keeps the
     * visit going.
     */
    public static void text(class_332 g, class_5481 text, int x, int y, int color) { StringBuilder s = new StringBuilder(); text.accept((i,st,cp) -> { s.appendCodePoint(cp); return true; }); text(g, s.toString(), x, y, color); }
    /**
     * Integer halving: a 7-pixel string at centre 50 starts at 47.
     */
    public static void center(class_332 g, String text, int centerX, int y, int c) { text(g, text, centerX - width(text) / 2, y, c); }
    /**
     * Drawing at the origin after translating makes the 1.5x scale grow from (x, y). Popping
     * restores the caller's matrix.
     */
    public static void title(class_332 g, String t, int x, int y) { g.method_51448().pushMatrix(); g.method_51448().translate(x, y); g.method_51448().scale(1.5f, 1.5f); text(g, t, 0, 0, WHITE); g.method_51448().popMatrix(); }

    public static void rounded(class_332 g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        // The radius is capped at half the shorter side: w=20, h=10, radius 8 gives r=5.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        if (r == 0) { g.method_25294(x, y, x + w, y + h, color); return; }
        // A full-height middle band plus two side strips between the corners cover everything
        // except the four r-by-r corners.
        g.method_25294(x + r, y, x + w - r, y + h, color);
        g.method_25294(x, y + r, x + r, y + h - r, color);
        g.method_25294(x + w - r, y + r, x + w, y + h - r, color);
        corner(g, "tl", x, y, r, color);
        corner(g, "tr", x + w - r, y, r, color);
        corner(g, "bl", x, y + h - r, r, color);
        corner(g, "br", x + w - r, y + h - r, r, color);
    }

    /**
     * The 256x256 corner texture is drawn as a whole, scaled down to size by size.
     */
    private static void corner(class_332 g, String side, int x, int y, int size, int color) {
        g.method_25293(class_10799.field_56883, class_2960.method_60655("startermod", "textures/gui/corner_" + side + ".png"), x, y, 0, 0, size, size, 256, 256, 256, 256, color);
    }

    public static void box(class_332 g, int x, int y, int w, int h, int r, int fill, int line) {
        // The inset fill leaves a 1-pixel ring of the line colour. When w or h is 2 or less,
        // rounded skips the fill.
        rounded(g, x, y, w, h, r, line); rounded(g, x + 1, y + 1, w - 2, h - 2, r - 1, fill);
    }

    /**
     * Mixes each of the four bytes, alpha included, with t clamped to 0..1. The int cast truncates
     * the result.
     */
    public static int blend(int a, int b, float t) { float p = Math.max(0, Math.min(1, t)); int r = 0; for (int s=0;s<=24;s+=8) r |= (int)(((a>>>s&255)*(1-p)+(b>>>s&255)*p))<<s; return r; }

    public static void surface(class_332 g, int x, int y, int w, int h, int radius) {
        // The corner radius comes from config, clamped to 4..28, not from the radius argument.
        int r = Math.max(4, Math.min(28, ModConfig.data.panelRadius));
        // Two translucent black layers, offset downward, are drawn first so the box covers their
        // upper part as a shadow.
        rounded(g, x - 3, y + 5, w + 6, h + 3, r + 3, 0x24000000);
        rounded(g, x, y + 3, w, h, r, 0x90000000);
        int look = paidAppearance() ? ModConfig.data.boxLook : 0;
        box(g, x, y, w, h, r, look == 1 ? blend(PANEL, 0xFF20202A, 0.4f) : PANEL, look == 2 ? ACCENT : 0xFF393939);
    }

    /**
     * A plus sign whose arms are 5 pixels long, crossing at the pixel (x, y).
     */
    public static void star(class_332 g, int x, int y, int color) { g.method_25294(x - 2, y, x + 3, y + 1, color); g.method_25294(x, y - 2, x + 1, y + 3, color); }
}
