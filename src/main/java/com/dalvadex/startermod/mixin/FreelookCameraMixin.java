/*
 * Drives the camera's rotation from the free-look state that FreelookTurnMixin builds up. While
 * KeyBindings.looking() is true and freecam is off, PlayerControls.yaw and PlayerControls.pitch
 * are pushed into class_4184 through the shadowed method_19325. Otherwise the rotation stays as
 * method_19321 set it.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.PlayerControls;
import com.dalvadex.startermod.Freecam;
import com.dalvadex.startermod.KeyBindings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class FreelookCameraMixin
{
    /**
     * Shadowed so the injection can hand the stored yaw and pitch to the target's own
     * method_19325.
     */
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    /**
     * Applied at TAIL so PlayerControls.yaw and PlayerControls.pitch replace the rotation method_19321 set. Skipped
     * during freecam so only one mode drives the camera.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void thatai$look(class_1937 world, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo info) {
        if (KeyBindings.looking() && !Freecam.active) method_19325(PlayerControls.yaw, PlayerControls.pitch);
    }
}
