/*
 * Works on 16-bit little-endian signed PCM byte arrays. gain scales samples in place. convert
 * mixes one or two interleaved channels down to mono and resamples to 16000 Hz by taking the
 * nearest earlier frame, giving at most 640 output samples.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AudioUtil {
    public static void gain(byte[] pcm, float gain) {
        // A non-finite gain becomes 1, and any other gain is clamped to 0..2, so 3.5 acts as 2. An
        // odd trailing byte is left unchanged.
        float safe = Float.isFinite(gain) ? Math.max(0, Math.min(2, gain)) : 1;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = Math.round((short) ((pcm[i] & 255) | (pcm[i + 1] << 8)) * safe);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            pcm[i] = (byte) sample; pcm[i + 1] = (byte) (sample >> 8);
        }
    }

    public static byte[] convert(byte[] src, int channels, float sampleRate) {
        if (channels < 1 || channels > 2 || sampleRate < 16000 || src.length % (channels * 2) != 0) throw new IllegalArgumentException();
        int input = src.length / (channels * 2);
        // For example, 960 frames at 48000 Hz give 320 samples. Longer input is truncated to 640
        // samples.
        int output = Math.min(640, (int) ((double) input * 16000 / sampleRate));
        byte[] result = new byte[output * 2];
        for (int i = 0; i < output; i++) {
            int source = Math.min(input - 1, (int) (i * sampleRate / 16000.0));
            int sum = 0;
            for (int channel = 0; channel < channels; channel++) {
                int p = (source * channels + channel) * 2;
                sum += (short) ((src[p] & 255) | (src[p + 1] << 8));
            }
            // Averaging the channels keeps the mono value within the short range, so it needs no
            // clamp.
            int value = sum / channels;
            result[i * 2] = (byte) value; result[i * 2 + 1] = (byte) (value >> 8);
        }
        return result;
    }
}
