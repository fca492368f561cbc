/*
 * Skips class_350.method_57713 and method_57715 at their head when the current screen in
 * field_1755 is a class_500, or an object of the class named ru.vidtu.ias.screen.AccountScreen. On
 * every other screen both methods run normally.
 */
package com.dalvadex.startermod.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_350.class)
public abstract class MenuSeparatorMixin
{
    @Inject(method = {"method_57713", "method_57715"}, at = @At("HEAD"), cancellable = true)
    private void thatai$noLines(class_332 graphics, CallbackInfo info) {
        class_437 screen = class_310.method_1551().field_1755;
        // The second screen is matched by class name, so the other mod is not needed at compile
        // time; the null check keeps getClass() from being called when no screen is open.
        if (screen instanceof class_500 || (screen != null && screen.getClass().getName().equals("ru.vidtu.ias.screen.AccountScreen"))) info.cancel();
    }
}
