// Stand-in for Minecraft 1.21.11 (intermediary name class_7497): only the members the mod calls.
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public final class class_7497 {
    public MinecraftSessionService comp_837() { throw new UnsupportedOperationException("class_7497.comp_837: not in the stand-in"); }
}
