/*
 * At the start of class_310.method_1508, drains every pending press of field_1831 when both Totem
 * lock and Protect outside inventory are on. This happens when the player's method_6079 stack is
 * field_8288, or when Only totems in offhand is on and the method_6047 stack is not field_8288.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class TotemKeyMixin
{
    @Inject(method = "method_1508", at = @At("HEAD"))
    private void thatai$lock(CallbackInfo info) {
        class_310 client = class_310.method_1551();
        // Options are read as numbers that default to 1.0, so any value above 0 counts as enabled;
        // with no player the hook exits before touching any stacks.
        if (!Modules.on("Totem lock") || Modules.option("Protect outside inventory", 1.0) <= 0.0 || client.field_1724 == null) return;
        if (client.field_1724.method_6079().method_31574(class_1802.field_8288)
                || (Modules.option("Only totems in offhand", 1.0) > 0.0 && !client.field_1724.method_6047().method_31574(class_1802.field_8288))) {
            // Swallow pending presses of the offhand swap key
            while (client.field_1690.field_1831.method_1436()) { }
        }
    }
}
