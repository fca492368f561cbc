/*
 * Stops three class_310 actions while Freecam.active is set. method_1536 returns false without
 * running, method_1590 is skipped, and method_1583 is replaced by a call to Freecam.openChest().
 * Each hook sits at HEAD and does nothing when freecam is off.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Freecam;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class FreecamInteractionMixin
{
    @Shadow private int field_1752;

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void thatai$attack(CallbackInfoReturnable<Boolean> returnable) {
        if (Freecam.active) {
            // On a cancellable injection, setting a return value also cancels the call, so the
            // original body is skipped and the caller gets false.
            returnable.setReturnValue(false);
        }
    }

    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void thatai$mine(boolean pressed, CallbackInfo info) {
        if (Freecam.active) info.cancel();
    }

    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void thatai$use(CallbackInfo info) {
        if (Freecam.active) {
            // The shadowed field_1752 is still set to 4 here because the cancel below means the
            // original method_1583 body never runs.
            field_1752 = 4;
            Freecam.openChest();
            info.cancel();
        }
    }
}
