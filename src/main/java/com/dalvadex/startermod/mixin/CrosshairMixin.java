/*
 * Cancels class_329.method_1736 at its head whenever Modules.on("Crosshair") is true, so none of
 * that method's body runs; otherwise the call goes through unchanged.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class CrosshairMixin {
    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void thatai$crosshair(CallbackInfo info) {
        if (Modules.on("Crosshair")) info.cancel();
    }
}
