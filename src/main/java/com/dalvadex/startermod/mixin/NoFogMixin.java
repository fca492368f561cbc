/*
 * Keeps the static field_54018 in step with the No fog module, checked each time
 * class_758.method_3211 starts. Only changes of state act. Turning the module on saves the current
 * flag and forces it to false, turning it off writes the saved value back, and while the state
 * holds the field is left alone.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public class NoFogMixin
{
    @Shadow private static boolean field_54018;

    /**
     * Module state seen on the previous call. It starts false, so a module that is already on at
     * the first call still triggers the save.
     */
    @Unique private boolean thatai$last;
    /**
     * The initial true is never read: last only becomes true on a call that has just overwritten
     * this value, and the restore branch requires last to be true.
     */
    @Unique private boolean thatai$previous = true;

    @Inject(method = "method_3211", at = @At("HEAD"))
    private void thatai$fog(class_4184 camera, int viewDistance, class_9779 deltaTracker, float skyDarkness, class_638 world, CallbackInfoReturnable<Vector4f> returnable) {
        boolean on = Modules.on("No fog");
        // Remember the fog flag when enabling and restore it when disabling
        if (on && !thatai$last) {
            thatai$previous = field_54018;
            field_54018 = false;
        }
        if (!on && thatai$last) field_54018 = thatai$previous;
        thatai$last = on;
    }
}
