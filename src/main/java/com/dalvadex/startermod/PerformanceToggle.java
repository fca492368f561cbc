/*
 * Switches four client video options between the user's own values and a lighter preset. When the
 * preset is turned on, the previous values are stored in ModConfig.data; turning it off restores
 * them. Each call flips performanceMode, then saves the options and ModConfig.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;

@Environment(EnvType.CLIENT)
public final class PerformanceToggle {
    public static void toggle() {
        // Turning performance mode off is always allowed; only turning it on needs the q0061
        // check.
        if (!ModConfig.data.performanceMode && !q0061.require("Performance")) return;
        ModConfig.Data d = ModConfig.data;
        class_315 o = class_310.method_1551().field_1690;
        if (!d.performanceMode) {
            // Enum options are stored by name() so that valueOf can restore them later.
            d.performanceCloud = o.method_42528().method_41753().name();
            d.performanceParticles = o.method_42475().method_41753().name();
            d.performanceShadows = o.method_42435().method_41753();
            d.performanceBlend = o.method_41805().method_41753();
            o.method_42528().method_41748(class_4063.field_18162);
            // This option is lowered only when it has one specific value; any other setting is
            // kept as it is.
            if (o.method_42475().method_41753() == class_4066.field_18197) o.method_42475().method_41748(class_4066.field_18198);
            o.method_42435().method_41748(false);
            o.method_41805().method_41748(0);
            d.performanceMode = true;
        } else {
            // valueOf throws IllegalArgumentException if a stored name matches no constant. Then
            // the mode stays on and nothing is saved, though options set before the failing one
            // stay applied.
            try {
                o.method_42528().method_41748(class_4063.valueOf(d.performanceCloud));
                o.method_42475().method_41748(class_4066.valueOf(d.performanceParticles));
                o.method_42435().method_41748(d.performanceShadows);
                o.method_41805().method_41748(d.performanceBlend);
                d.performanceMode = false;
            } catch (IllegalArgumentException ignored) {
                StarterModClient.notify("Saved graphics preset is unavailable. Open Minecraft video options.", true);
                return;
            }
        }
        o.method_1640();
        ModConfig.save();
    }
}
