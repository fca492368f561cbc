/*
 * Saves the config, cancels any dictation running outside voice mode while leaving voice mode's
 * own untouched, then closes the screen, or opens HomeScreen if field_1687 is null.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ScreenClose {
	public static void closeAll() {
		ModConfig.save();
		boolean voice = AiVoice.active || Dictation.listening || Dictation.transcribing;
		if (!AiVoice.active && voice) Dictation.cancel();
		var client = class_310.method_1551();
		client.method_1507(client.field_1687 == null ? new HomeScreen() : null);
	}
}
