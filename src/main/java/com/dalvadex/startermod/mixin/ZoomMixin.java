/*
 * Adjusts the float that class_757.method_3196 returns, at RETURN. When the zoomed flag is set and
 * FOV Lock is on, the result becomes Locked FOV clamped to 30..110. Then, while the zoom key is
 * held, whatever value stands is divided by Zoom strength.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.KeyBindings;
import com.dalvadex.startermod.Modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class ZoomMixin
{
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void thatai$zoom(class_4184 camera, float tickDelta, boolean zoomed, CallbackInfoReturnable<Float> returnable) {
        if (zoomed && Modules.on("FOV Lock")) {
            // Clamping means a Locked FOV of 150 gives 110 and one of 10 gives 30; with no option
            // set the default is 70.
            returnable.setReturnValue((float) Math.max(30.0, Math.min(110.0, Modules.option("Locked FOV", 70.0))));
        }
        // This runs after any lock, so Locked FOV 70 with the default strength 3 returns about
        // 23.3.
        if (KeyBindings.zooming()) returnable.setReturnValue(returnable.getReturnValue() / (float) Modules.option("Zoom strength", 3.0));
    }
}
