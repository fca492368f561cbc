/*
 * Adjusts class_500 at two points. Before method_25426 it switches off the static serversText flag
 * of the optional IASConfig class and passes 56 to field_62178.method_48995. After method_48640 it
 * finds the class_7842 child whose message equals the screen title and passes 34 to its
 * method_46419.
 */
package com.dalvadex.startermod.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_7842;
import net.minecraft.class_8132;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_500.class)
public abstract class MultiplayerHeaderMixin extends class_437
{
    @Shadow @Final private class_8132 field_62178;

    protected MultiplayerHeaderMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("HEAD"))
    private void thatai$prepare(CallbackInfo info) {
        // Hide the account switcher's server-screen text when that mod is installed
        try {
            Class<?> cfg = Class.forName("ru.vidtu.ias.config.IASConfig");
            // Passing null as the target only works for a static field. If the class or the field
            // is absent, the ReflectiveOperationException is swallowed, and the layout call below
            // still runs.
            cfg.getField("serversText").setBoolean(null, false);
        } catch (ReflectiveOperationException ignored) { }
        field_62178.method_48995(56);
    }

    @Inject(method = "method_48640", at = @At("TAIL"))
    private void thatai$title(CallbackInfo info) {
        for (class_364 child : method_25396()) {
            // The widget is matched by equal text only, so any other class_7842 showing the same
            // text as the title would also receive 34.
            if (child instanceof class_7842 widget && widget.method_25369().equals(method_25440())) widget.method_46419(34);
        }
    }
}
