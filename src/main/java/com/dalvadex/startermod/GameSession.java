/*
 * Client-only helpers that report the game's current option values as one sentence and leave the
 * current world. `settings` reads each option from the shared client instance at call time and
 * formats it into text. `leave` checks that a world is loaded before it does anything else. Both
 * methods return a message string for the user and do not throw for the no-world case.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3419;
import net.minecraft.class_442;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class GameSession {
    /**
     * Concatenates the options in a fixed order, reading each value when the method is called, so
     * the text matches the settings at that moment rather than any cached copy.
     */
    public static String settings() {
        class_315 options = class_310.method_1551().field_1690;
        return "Current Minecraft settings: FOV " + options.method_41808().method_41753()
                + "; render distance " + options.method_42503().method_41753()
                + " chunks; simulation " + options.method_42510().method_41753()
                + " chunks; FPS limit " + options.method_42524().method_41753()
                + "; VSync " + options.method_42433().method_41753()
                + "; GUI scale " + (options.method_42474().method_41753() == 0 ? "Auto" : options.method_42474().method_41753())
                + "; mouse sensitivity " + Math.round(options.method_42495().method_41753() * 100) + "%"
                + "; brightness " + Math.round(options.method_42473().method_41753() * 100) + "%"
                + "; master volume " + Math.round(options.method_1630(class_3419.field_15250) * 100) + "%"
                + "; language " + options.field_1883 + ".";
    }

    /**
     * With no world loaded it returns a message instead of acting. Otherwise it cancels ActionExecutor and
     * stops TaskRunner and AiVoice before disconnecting, then opens HomeScreen or the title screen based on
     * ModConfig.data.customTitle.
     */
    public static String leave() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return "You are not connected to a world or server.";
        ActionExecutor.cancel();
        TaskRunner.stop("Leaving world");
        AiVoice.stop("Voice off");
        client.method_73360(class_638.field_61021);
        client.method_1507(ModConfig.data.customTitle ? new HomeScreen() : new class_442());
        return "Disconnected from the world/server. Your Minecraft account remains signed in.";
    }
}
