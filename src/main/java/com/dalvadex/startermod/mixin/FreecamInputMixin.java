/*
 * When Freecam.active is set, replaces class_743.method_3129 with fixed values. The inherited
 * field_54155 gets a class_10185 built from seven false flags, field_55868 gets
 * class_241.field_1340, and the original body is cancelled. With freecam off the method runs as
 * usual.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Freecam;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class FreecamInputMixin extends class_744
{
    @Inject(method = "method_3129", at = @At("HEAD"), cancellable = true)
    private void thatai$input(CallbackInfo info) {
        if (Freecam.active) {
            // The player stands still while the camera is detached
            field_54155 = new class_10185(false, false, false, false, false, false, false);
            field_55868 = class_241.field_1340;
            // The cancel comes only after both inherited fields are written, so the values set
            // above are what this call leaves behind instead of anything the original body would
            // compute.
            info.cancel();
        }
    }
}
