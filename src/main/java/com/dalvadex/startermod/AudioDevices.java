/*
 * Lists capture and playback devices by mixer name, opens a microphone or speaker line by that
 * name, and converts captured PCM. The string "System default" at the head of both lists maps to
 * the platform default line in speaker and open. rms and wave both read 16-bit little-endian
 * signed samples, which matches the formats open tries.
 */
package com.dalvadex.startermod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AudioDevices {
    /**
     * Keeps only mixers offering a TargetDataLine, the capture side; speakers below is the mirror
     * that keeps SourceDataLine mixers.
     */
    public static List<String> devices() {
        List<String> names = new ArrayList<>();
        names.add("System default");
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            if (Arrays.stream(AudioSystem.getMixer(mixerInfo).getTargetLineInfo())
                    .anyMatch(line -> TargetDataLine.class.isAssignableFrom(line.getLineClass()))) {
                names.add(mixerInfo.getName());
            }
        }
        return names;
    }

    public static List<String> speakers() {
        List<String> names = new ArrayList<>();
        names.add("System default");
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            if (Arrays.stream(AudioSystem.getMixer(mixerInfo).getSourceLineInfo())
                    .anyMatch(line -> SourceDataLine.class.isAssignableFrom(line.getLineClass()))) {
                names.add(mixerInfo.getName());
            }
        }
        return names;
    }

    /**
     * The returned line is obtained but not opened; the caller opens it with the format and owns
     * closing it.
     */
    public static SourceDataLine speaker(String output, AudioFormat format) throws Exception {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        if (output == null || output.equals("System default")) return (SourceDataLine) AudioSystem.getLine(info);
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            if (mixerInfo.getName().equals(output)) {
                return (SourceDataLine) AudioSystem.getMixer(mixerInfo).getLine(info);
            }
        }
        throw new Exception("Selected speakers are disconnected");
    }

    public static TargetDataLine open(String preferred) throws Exception {
        Mixer selected = null;
        if (preferred != null && !preferred.equals("System default")) {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                // Without a break, the last mixer with a matching name wins when names repeat.
                if (mixerInfo.getName().equals(preferred)) selected = AudioSystem.getMixer(mixerInfo);
            }
        }
        if (preferred != null && !preferred.equals("System default") && selected == null) {
            throw new Exception("Selected microphone is disconnected. Choose another input in Settings.");
        }
        // Tries 16 kHz mono first, then stereo, then 44.1 kHz and 48 kHz. The first format that
        // opens is returned already open, and the caller must read its format and close it.
        for (float sampleRate : new float[]{16000f, 44100f, 48000f}) {
            for (int channels : new int[]{1, 2}) {
                AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
                try {
                    DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
                    TargetDataLine line = (TargetDataLine) (selected == null
                        ? AudioSystem.getLine(info) : selected.getLine(info));
                    line.open(format);
                    return line;
                } catch (LineUnavailableException | IllegalArgumentException ignoredUnsupportedFormat) {
                }
            }
        }
        throw new Exception("Microphone unavailable. Select an input in Settings and allow desktop microphone access in Windows.");
    }

    /**
     * Returns the root mean square normalised to full scale. For example, samples 16384 and -16384
     * give 16384 / 32768 = 0.5. A trailing odd byte is skipped, and length 0 yields 0 thanks to
     * the max(1, …) divisor.
     */
    public static float rms(byte[] data, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return (float) Math.sqrt(sum / Math.max(1, length / 2)) / 32768f;
    }

    public static byte[] wave(byte[] pcm, AudioFormat recorded) throws IOException {
        // Downmix to one channel and resample to 16 kHz before wrapping as WAVE.
        int sourceFrames = pcm.length / recorded.getFrameSize();
        // Example: one second of 48 kHz stereo is 192000 bytes at a 4-byte frame size, which is
        // 48000 frames and becomes 16000 output frames.
        int outputFrames = (int) (sourceFrames * 16000.0 / recorded.getSampleRate());
        byte[] mono = new byte[outputFrames * 2];
        for (int i = 0; i < outputFrames; i++) {
            // Nearest-lower sampling with no filtering: at 48 kHz output i reads source frame 3i.
            // The min keeps rounding from indexing past the last frame.
            int sourceFrame = Math.min(sourceFrames - 1,
                (int) (i * recorded.getSampleRate() / 16000.0));
            int sum = 0;
            for (int c = 0; c < recorded.getChannels(); c++) {
                int offset = sourceFrame * recorded.getFrameSize() + c * 2;
                sum += (short) ((pcm[offset] & 0xff) | (pcm[offset + 1] << 8));
            }
            // Integer division averages the channels, truncating toward zero. Empty input produces
            // zero frames and a WAVE with only a header.
            int value = sum / recorded.getChannels();
            mono[i * 2] = (byte) value;
            mono[i * 2 + 1] = (byte) (value >> 8);
        }

        pcm = mono;
        AudioFormat output = new AudioFormat(16000f, 16, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        try (AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(pcm), output, pcm.length / output.getFrameSize())) {
            AudioSystem.write(stream, AudioFileFormat.Type.WAVE, wav);
        }
        return wav.toByteArray();
    }
}
