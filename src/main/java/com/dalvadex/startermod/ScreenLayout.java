/*
 * Computes a centered panel rectangle in scaled units: the scale is uiSize clamped to 0.75..1.25
 * (or 1), lowered further if the reference size would not fit.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ScreenLayout(float scale, int x, int y, int w, int h) {
    public static ScreenLayout of(int sw, int sh) {
        float max = Math.max(0.75f, Math.min(1.25f, Ui.paidAppearance() ? ModConfig.data.uiSize : 1f));
        // At 1300x720 the fit is min(2, 2) = 2, capped to 1 at the default size.
        float scale = Math.min(max, Math.min(sw / 650f, sh / 360f));
        int vw = Math.round(sw / scale), vh = Math.round(sh / scale);
        // With sw=650 and sh=360 at scale 1, x=(650-502)/2=74 and y=10; the +48 places the panel
        // 24 units right of center.
        return new ScreenLayout(scale, (vw - 550 + 48) / 2, (vh - 340) / 2, 550, 340);
    }
    public static ScreenLayout workspaceOf(int sw, int sh) {
        float max = Math.max(0.75f, Math.min(1.25f, Ui.paidAppearance() ? ModConfig.data.uiSize : 1f));
        float scale = Math.min(max, Math.min(sw / 820f, sh / 490f));
        int vw = Math.round(sw / scale), vh = Math.round(sh / scale);
        return new ScreenLayout(scale, (vw - 740 + 48) / 2, (vh - 440) / 2, 740, 440);
    }
}
