/*
 * Computes how far an animated value should move this frame toward its target, as a signed step
 * clamped by a speed limit; both methods return 0 for non-finite or non-positive inputs.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class Smoothing {
    private Smoothing() {
    }

    public static float frameStep(float remaining, float maximum, double delta) {
        return frameStep(remaining, maximum, delta, 8.0);
    }

    /**
     * Closes 1 - e^(-rate·dt) of the gap, with rate clamped to 1–20 and dt capped at 0.05 s, then
     * limits the step to maximum·20·dt. Example: remaining 10, maximum 1, dt 0.016 and rate 8
     * propose 1.20, which is clamped to 0.32. Gaps under 0.12 snap to 0.
     */
    public static float frameStep(float remaining, float maximum, double delta, double ratePerSecond) {
        if (!Float.isFinite(remaining) || !Float.isFinite(maximum) || !Double.isFinite(delta)
            || delta <= 0.0 || maximum <= 0.0f || Math.abs(remaining) < 0.12f) {
            return 0.0f;
        }
        double elapsed = Math.min(delta, 0.05);
        if (!Double.isFinite(ratePerSecond)) {
            return 0.0f;
        }
        double reachedFraction = 1.0 - Math.exp(-Math.max(1.0, Math.min(20.0, ratePerSecond)) * elapsed);
        float proposed = (float) (remaining * reachedFraction);
        float ceiling = (float) (maximum * 20.0f * elapsed);
        return Math.max(-ceiling, Math.min(ceiling, proposed));
    }

    /**
     * A frame-rate-independent variant is not used here: each call moves 45% of the gap, clamped
     * to ±maximum.
     */
    public static float step(float remaining, float maximum) {
        if (!Float.isFinite(remaining) || !Float.isFinite(maximum) || maximum <= 0.0f) return 0.0f;
        return Math.max(-maximum, Math.min(maximum, remaining * 0.45f));
    }
}
