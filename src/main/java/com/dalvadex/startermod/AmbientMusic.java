/*
 * Plays a bundled WAV clip on a loop from one background daemon thread, which tick() starts lazily
 * once music is wanted. tick() republishes the wanted flag and target gain through volatile fields
 * on each call, and the play loop reads them per sample to fade in, fade out or duck without
 * stopping the line. close() sets closed so the loop exits and the line is released.
 */
package com.dalvadex.startermod;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class AmbientMusic {
	/**
	 * wanted and gain are written by tick() on the calling thread and read by the worker; closed
	 * stops the worker and blocks any new start.
	 */
	private static volatile boolean wanted, closed;
	private static volatile float gain;
	private static Thread worker;
	private static volatile SourceDataLine line;
	public static volatile String error = "";

	public static void tick() {
		ModConfig.Data data = ModConfig.data;
		class_437 screen = class_310.method_1551().field_1755;
		wanted = data.musicEnabled && (data.musicInBackground
				|| screen != null && screen.getClass().getName().startsWith("com.dalvadex.startermod."));
		// Ducks the music to 12% of the set volume while AiVoice.active or Dictation.listening is true.
		gain = data.musicVolume * ((AiVoice.active || Dictation.listening) ? .12F : 1);
		// Because worker is never cleared, at most one playback thread is started per run, even
		// after that thread ends.
		if (wanted && worker == null && !closed) {
			worker = new Thread(AmbientMusic::play, "ThatAI ambient music");
			worker.setDaemon(true);
			worker.start();
		}
	}

	private static void play() {
		try (var resource = AmbientMusic.class.getResourceAsStream("/assets/startermod/sounds/quiet_orbit.wav");
				var input = AudioSystem.getAudioInputStream(new BufferedInputStream(resource))) {
			byte[] bytes = input.readAllBytes();
			line = AudioSystem.getSourceDataLine(input.getFormat());
			line.open(input.getFormat(), 8192);
			line.start();
			byte[] chunk = new byte[2048];
			int pos = 0;
			float level = 0;
			while (!closed) {
				for (int i = 0; i < chunk.length; i += 2) {
					// level moves 0.3% of the way toward the target on each sample, so starting
					// from 0 with gain 1 it is about 0.003 after one sample and fades in gradually
					// instead of jumping.
					level += ((wanted ? gain : 0) - level) * .003F;
					// Reads a signed 16-bit little-endian sample and scales it by level; pos wraps
					// by modulo so the clip repeats.
					int sample = Math.round((short) ((bytes[pos] & 255) | (bytes[pos + 1] << 8)) * level);
					chunk[i] = (byte) sample;
					chunk[i + 1] = (byte) (sample >> 8);
					pos = (pos + 2) % bytes.length;
				}
				line.write(chunk, 0, chunk.length);
			}
		} catch (Exception exception) {
			if (!closed)
				error = "Music output unavailable. Check your system audio device.";
		} finally {
			if (line != null) {
				line.close();
				line = null;
			}
		}
	}

	public static void toggle() {
		ModConfig.data.musicEnabled = !ModConfig.data.musicEnabled;
		ModConfig.save();
		tick();
	}

	public static void volume(float value) {
		ModConfig.data.musicVolume = Math.max(0, Math.min(1, value));
		tick();
	}

	public static void close() {
		closed = true;
		if (line != null)
			line.close();
	}
}
