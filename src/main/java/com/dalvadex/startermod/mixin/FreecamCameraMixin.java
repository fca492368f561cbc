/*
 * While Freecam.active is set, replaces the position that class_4184.method_19321 has just set
 * with a point built from Freecam.previous, Freecam.position and tickDelta. The injection runs at
 * TAIL, so its call to method_19327 comes after the original method's work and overrides it. With
 * freecam off the method is left as it is.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Freecam;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class FreecamCameraMixin
{
    /**
     * Shadowed so the injection can call the target's own method_19327 with the three coordinates
     * of the computed point.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void thatai$camera(class_1937 world, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo info) {
        if (Freecam.active) {
            // tickDelta is passed through unchanged, so this point moves between the two Freecam
            // vectors from frame to frame instead of only once per tick.
            class_243 pos = Freecam.previous.method_35590(Freecam.position, tickDelta);
            method_19327(pos.field_1352, pos.field_1351, pos.field_1350);
        }
    }
}
