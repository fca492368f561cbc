/*
 * Exposes class_310's method_1536 and method_1583 as interface methods, so code can cast the
 * client to this interface and call them directly.
 */
package com.dalvadex.startermod.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftClickInvoker
{
    @Invoker("method_1536") boolean thatai$attack();

    @Invoker("method_1583") void thatai$use();
}
