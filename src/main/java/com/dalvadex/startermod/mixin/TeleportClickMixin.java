/*
 * Runs ahead of class_310.method_1583 when freecam is off. PlayerControls.teleportClick and then
 * AirPlace.click each get a chance to handle the action, and the original method is skipped if
 * either returns true.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.PlayerControls;
import com.dalvadex.startermod.AirPlace;
import com.dalvadex.startermod.Freecam;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class TeleportClickMixin
{
    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void thatai$teleport(CallbackInfo info) {
        // With freecam on, neither handler is called and the method is left to the other hooks on
        // it.
        if (Freecam.active) return;
        // AirPlace.click() only runs when PlayerControls.teleportClick() returns false, and either result
        // cancels the call.
        if (PlayerControls.teleportClick() || AirPlace.click()) info.cancel();
    }
}
