package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class MenuMotion {
    private long started = System.nanoTime(), closing; private Runnable after;
    public void enter() { started = System.nanoTime(); closing = 0; after = null; }
    public void close(Runnable then) { if (!ModConfig.data.uiAnimations) then.run();
        else if (after == null) { after = then; closing = System.nanoTime(); } }
    public void tick() { if (after != null && (System.nanoTime() - closing) / 1e6 >= Math.max(360, ModConfig.data.animationMs)) { Runnable r = after; after = null; r.run(); } }
    public void draw(class_332 c, int x, int y, int w, int h) {
        if (!ModConfig.data.uiAnimations) return;
        double span = Math.max(360, ModConfig.data.animationMs) * 1e6;
        float p = (float) Math.min(1, (System.nanoTime() - (after == null ? started : closing)) / span);
        float eased = p * p * (3 - 2 * p), alpha = after == null ? 1 - eased : eased;
        if (alpha > 0.005) Ui.rounded(c, x, y, w, h, ModConfig.data.panelRadius, (int) (alpha * 255) << 24 | (Ui.PANEL & 0xffffff));
    }
}
