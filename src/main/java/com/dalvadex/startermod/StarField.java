/*
 * Draws an animated backdrop of 110 stars at fixed positions scaled to the given size, plus a
 * shooting star every 9 seconds when star motion is on. Colour and shape come from the config only
 * when Ui.paidAppearance is true; otherwise stars are white and use shape 0.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class StarField {
    public static void draw(class_332 g, int w, int h, boolean opaque) {
        if (opaque) {
            g.method_25296(0, 0, w, h, 0xFF020202, 0xFF0C0C0C);
        }
        // The config colour is masked to RGB so each star can put its own alpha on top.
        int star = Ui.paidAppearance() ? ModConfig.data.starColor & 0xFFFFFF : 0xFFFFFF;
        int shape = Ui.paidAppearance() ? ModConfig.data.starShape : 0;
        // With motion off, time stays 0, so each star keeps a fixed brightness and the shooting
        // star is skipped.
        double time = ModConfig.data.starMotion ? System.currentTimeMillis() / 1000.0D : 0;

        for (int i = 1; i <= 110; i++) {
            // Fixed pseudo-random positions derived from prime multipliers
            int px = 5 + (int) (i * 7919L % 1000 / 1000.0 * Math.max(1, w - 10));
            int py = 5 + (int) (i * 3571L % 1000 / 1000.0 * Math.max(1, h - 10));
            double twinkle = 0.5 + 0.5 * Math.sin(time * (0.65 + (i % 5) * 0.14) + i * 2.7);
            // Twinkle runs from 0 to 1, giving an alpha from 55 to 200.
            int alpha = (int) (55 + 145 * twinkle);
            int color = (alpha << 24) | star;
            // Multiples of 11 (ten stars, including 99) get a halo and the configured shape; other
            // multiples of 9 are 2x2 and flash into a small cross when twinkle passes 0.8.
            if (i % 11 == 0) {
                Ui.rounded(g, px - 4, py - 4, 9, 9, 4, ((int) (10 + 15 * twinkle) << 24) | star);
                if (shape == 1) {
                    Ui.rounded(g, px - 2, py - 2, 5, 5, 3, color);
                } else if (shape == 2) {
                    Ui.box(g, px - 2, py - 2, 5, 5, 0, 0, color);
                } else {
                    Ui.star(g, px, py, color);
                }
                g.method_25294(px, py, px + 1, py + 1, 0xFF000000 | star);
            } else {
                Ui.rounded(g, px, py, i % 9 == 0 ? 2 : 1, i % 9 == 0 ? 2 : 1, 1, color);
                if (i % 9 == 0 && twinkle > 0.8) {
                    g.method_25294(px - 1, py, px + 3, py + 1, color);
                    g.method_25294(px, py - 1, px + 1, py + 3, color);
                }
            }
        }

        if (!ModConfig.data.starMotion) return;
        // A shooting star crosses during the first 1.5 s of every 9 s cycle
        double shoot = (time % 9.0) / 1.5;
        if (time % 9.0 < 1.5) {
            int sx = (int) (w * (0.25 + 0.55 * shoot));
            int sy = (int) (h * (0.04 + 0.34 * shoot));
            for (int j = 25; j >= 0; j--) {
                // A trail of 26 dots steps 2 px left and 1 px up from the head, fading with
                // distance and dropping to half strength as shoot reaches 1.
                Ui.rounded(g, sx - j * 2, sy - j, 3, 2, 1, (int) (145 * (1 - j / 26.0) * (1 - shoot * 0.5)) << 24 | star);
            }
            Ui.rounded(g, sx, sy, 3, 3, 2, 0xEF000000 | star);
        }
    }
}
