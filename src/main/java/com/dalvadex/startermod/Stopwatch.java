package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** HUD stopwatch. Nothing ticks it, so the time comes from the wall clock. */
@Environment(EnvType.CLIENT)
public final class Stopwatch {
    public static boolean visible, running;
    /** Time banked by earlier runs; the current run adds now - startedAt. */
    private static long banked, startedAt;

    public static void start(boolean reset) {
        if (reset) banked = 0;
        else if (running) return;
        startedAt = System.currentTimeMillis(); running = true;
    }

    public static void stop() {
        if (running) banked += System.currentTimeMillis() - startedAt;
        running = false;
    }

    /** Top centre: the task label, x-ray label and HUD column sit on the left, the music box on the right. */
    public static void draw(class_332 g) {
        class_310 c = class_310.method_1551();
        if (!visible || c.field_1755 != null) return;
        long ms = banked + (running ? System.currentTimeMillis() - startedAt : 0);
        String text = String.format("%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
        int w = Ui.width(text) + 16, x = c.method_22683().method_4486() / 2 - w / 2;
        Ui.box(g, x, 8, w, 18, 6, 0xCE080808, 0x60444444);
        Ui.text(g, text, x + 8, 13, running ? Ui.WHITE : Ui.MUTED);
    }
}
