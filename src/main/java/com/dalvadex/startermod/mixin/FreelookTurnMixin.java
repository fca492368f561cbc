/*
 * Diverts class_1297.method_5872 for the client's own entity while free-look is held and freecam
 * is off. The incoming deltas are added to PlayerControls.yaw and PlayerControls.pitch, which
 * FreelookCameraMixin applies to the camera, and the original method is cancelled. Every other
 * entity and state falls through to the normal method.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.PlayerControls;
import com.dalvadex.startermod.Freecam;
import com.dalvadex.startermod.KeyBindings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class FreelookTurnMixin
{
    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void thatai$turn(double dx, double dy, CallbackInfo info) {
        // The (Object) cast is needed because the mixin class is not statically the target type;
        // comparing against field_1724 limits the effect to that one entity.
        class_310 client = class_310.method_1551();
        // Mouse movement turns the free-look camera instead of the player
        if ((Object) this == client.field_1724 && KeyBindings.looking() && !Freecam.active) {
            // Deltas are scaled by 0.15, so dx = 100 adds 15 to yaw. Yaw is never bounded, but
            // pitch is clamped: 85 plus dy 100 gives 100, which becomes 90.
            PlayerControls.yaw += (float) dx * 0.15f;
            PlayerControls.pitch = Math.max(-90f, Math.min(90f, PlayerControls.pitch + (float) dy * 0.15f));
            info.cancel();
        }
    }
}
