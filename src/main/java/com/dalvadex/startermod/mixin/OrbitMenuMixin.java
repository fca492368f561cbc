/*
 * Replaces two class_437 drawing methods while field_1687 is null and ModConfig.data.customTitle
 * is set. method_57728 draws StarField across the whole window, on top of an opaque fill when
 * ServerListExtras.uniformBackground says so for the current screen. method_57736 draws a
 * translucent rectangle only when that check is false. Both then cancel the original, so outside
 * those conditions the normal drawing is untouched.
 */
package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.ServerListExtras;
import com.dalvadex.startermod.ModConfig;
import com.dalvadex.startermod.StarField;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class OrbitMenuMixin
{
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void thatai$stars(class_332 graphics, float tickDelta, CallbackInfo info) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null && ModConfig.data.customTitle) {
            boolean uniformBackground = ServerListExtras.uniformBackground(client.field_1755);
            if (uniformBackground) {
                // StarField gets !uniformBackground, so it receives false exactly when this
                // full-window fill was drawn.
                graphics.method_25294(0, 0, client.method_22683().method_4486(), client.method_22683().method_4502(), 0xFF080809);
            }
            // Width and height come from method_22683's method_4486 and method_4502, the same
            // values the full-window fill uses.
            StarField.draw(graphics, client.method_22683().method_4486(), client.method_22683().method_4502(), !uniformBackground);
            info.cancel();
        }
    }

    /**
     * The full descriptor selects only the overload that takes a class_332 and four ints, so any
     * other method_57736 overload is left untouched.
     */
    @Inject(method = "method_57736(Lnet/minecraft/class_332;IIII)V", at = @At("HEAD"), cancellable = true)
    private void thatai$panel(class_332 graphics, int x, int y, int width, int height, CallbackInfo info) {
        if (class_310.method_1551().field_1687 == null && ModConfig.data.customTitle) {
            // This mirrors the branch in the method above: the rectangle is drawn only when no
            // full-window fill was drawn. Because the cancel is unconditional, a uniform
            // background gets nothing here at all.
            if (!ServerListExtras.uniformBackground(class_310.method_1551().field_1755)) {
                graphics.method_25294(x, y, x + width, y + height, 0xB80A0A10);
            }
            info.cancel();
        }
    }
}
