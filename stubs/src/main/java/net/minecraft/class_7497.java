// Stand-in for Minecraft 1.21.11 (intermediary name class_7497): only the members the mod calls.
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public record class_7497(MinecraftSessionService comp_837) {
}
