package com.dalvadex.startermod.mixin;

import com.dalvadex.startermod.Modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public class TotemLockMixin
{
    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    private void thatai$lock(class_1735 slot, int slotIndex, int button, class_1713 actionType, CallbackInfo info) {
        class_310 client = class_310.method_1551();
        // Skipped unless field_7512 and field_7498 are the same object, so other handlers pass
        // through.
        if (!Modules.on("Totem lock") || client.field_1724 == null || client.field_1724.field_7512 != client.field_1724.field_7498) return;
        // Clicks on the offhand slot, or swapping into it
        boolean protectedAction = slotIndex == 45 || (actionType == class_1713.field_7791 && button == 40);
        if (!protectedAction) return;
        // Cancels when the offhand already holds field_8288, or when the option is on and the stack
        // going there is anything else: the cursor's for a click, the clicked or hotbar slot's for a swap.
        class_1799 slotStack = actionType != class_1713.field_7791 ? client.field_1724.field_7498.method_34255()
                : button == 40 ? slot.method_7677() : client.field_1724.method_31548().method_5438(button);
        if (client.field_1724.method_6079().method_31574(class_1802.field_8288)
                || (Modules.option("Only totems in offhand", 1.0) > 0.0 && !slotStack.method_31574(class_1802.field_8288))) info.cancel();
    }
}
