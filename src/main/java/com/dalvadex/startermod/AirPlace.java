/*
 * Lets a held class_1747 item be used on a point in open space three units along the view
 * direction from method_33571, without aiming at an existing surface. toggle flips the shared
 * enabled flag. click builds a synthetic class_3965 hit at that point and sends it through
 * client.field_1761. Its boolean result reports whether the press was taken over, so a false
 * return leaves normal handling in charge.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public final class AirPlace {
    public static boolean enabled;

    public static void toggle() {
        // Turning off is always allowed. Turning on needs q0061.require to pass.
        if (enabled || q0061.require("Air Place")) {
            enabled = !enabled;
        }
    }

    /**
     * Bails out with false on any failed guard, including a null client field, a class_1747 not
     * being held, or field_1765 being a hit of a type other than field_1333.
     */
    public static boolean click() {
        class_310 client = class_310.method_1551();
        if (!enabled
            || !q0061.allows("Air Place")
            || client.field_1724 == null
            || client.field_1687 == null
            || client.field_1761 == null
            || client.field_1755 != null
            || !(client.field_1724.method_6047().method_7909() instanceof class_1747)
            || (client.field_1765 != null && client.field_1765.method_17783() != class_239.class_240.field_1333)) {
            return false;
        }
        class_243 eye = client.field_1724.method_33571();
        class_243 target = eye.method_1019(client.field_1724.method_5720().method_1021(3.0));
        class_2338 support = class_2338.method_49638(target);
        // Only acts when the state at the target position passes method_45474; otherwise the press
        // is left to the default path.
        if (!client.field_1687.method_8320(support).method_45474()) return false;
        class_3965 hit = new class_3965(target, class_2350.field_11036, support, false);
        // The arm is swung only when the interaction result passes method_23665, but true is
        // returned either way because the press was consumed.
        if (client.field_1761.method_2896(client.field_1724, class_1268.field_5808, hit).method_23665()) {
            client.field_1724.method_6104(class_1268.field_5808);
        }
        return true;
    }
}
