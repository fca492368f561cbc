/*
 * Measures how far one call of class_312.method_1606 turned the client's player. The HEAD hook
 * records the player's method_36454 and method_36455 values into the two fields. The TAIL hook
 * subtracts them from the new values and passes the differences, with amount, to
 * CombatAssist.frameAim. The fields exist only to carry state between these paired hooks.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.CombatAssist;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class SwordAimMixin
{
    @Unique private float thatai$yaw;
    @Unique private float thatai$pitch;

    @Inject(method = "method_1606", at = @At("HEAD"))
    private void thatai$before(double amount, CallbackInfo info) {
        class_746 player = class_310.method_1551().field_1724;
        // With no player nothing is recorded, and the TAIL hook makes the same check before
        // reporting.
        if (player == null) return;
        thatai$yaw = player.method_36454();
        thatai$pitch = player.method_36455();
    }

    // Passes the rotation the mouse applied this frame on to the aim logic
    @Inject(method = "method_1606", at = @At("TAIL"))
    private void thatai$after(double amount, CallbackInfo info) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        // Only the yaw difference goes through class_3532.method_15393; the pitch difference is
        // passed as plain subtraction.
        CombatAssist.frameAim(amount, class_3532.method_15393(player.method_36454() - thatai$yaw), player.method_36455() - thatai$pitch);
    }
}
