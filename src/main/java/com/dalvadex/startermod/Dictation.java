/*
 * Runs one microphone dictation session at a time. start() opens a device on a background task,
 * records PCM until a pause, a second tap or a time limit, and then turns the audio into text
 * through StarterModClient.transcribe or a local System.Speech script. Each session takes a number
 * from generation, and cancel() or a newer start bumps that counter so stale background work
 * discards its results. Hint text, revision bumps and the done callback are applied inside tasks
 * passed to class_310.method_1551().execute, and each of those tasks rechecks the session number
 * first.
 */
package com.dalvadex.startermod;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Tap once to speak, then stop talking or tap again. Capture ends after a pause.
 * Recognition uses the AI provider or Windows' locally installed speech engine.
 */
@Environment(EnvType.CLIENT)
public final class Dictation {
    /**
     * Volatile because the capture task writes these flags while other threads read them.
     */
    public static volatile boolean listening;
    public static volatile boolean transcribing;
    /**
     * Latest RMS from AudioDevices.rms, reset to 0 whenever capture stops.
     */
    public static volatile float level;
    public static String hint = "";
    /**
     * The open capture line, kept so cancel() can close it and unblock a pending read.
     */
    private static volatile TargetDataLine line;
    /**
     * Set by a second tap or by cancel(), and checked once per read loop.
     */
    private static volatile boolean finish;
    /**
     * Session counter. Work compares its captured number against it and stops or drops results on
     * mismatch.
     */
    private static volatile int generation;
    /**
     * The running recognizer process, kept so cancel() can kill it.
     */
    private static volatile Process localProcess;

    public static void start(Consumer<String> done) {
        if (VoiceCalls.active()) {
            hint = "End your friend call before dictation";
            return;
        }
        // A tap while already listening only asks the loop to stop, so the audio captured so far
        // is still recognized.
        if (listening) {
            finish = true;
            return;
        }
        if (transcribing) return;
        final int session = ++generation;
        finish = false;
        listening = true;
        level = 0;
        hint = "Opening microphone…";
        StarterModClient.revision++;
        // Settings are read on the calling thread before the task starts, so the session uses the
        // values in force at the tap.
        final String requested = ModConfig.data.microphone;
        final float threshold = ModConfig.data.micThreshold;
        final boolean cloud = StarterModClient.cloudDictationAvailable();
        CompletableFuture.runAsync(() -> {
            TargetDataLine open = null;
            try {
                open = AudioDevices.open(requested);
                // Opening the device can take time, and a cancel may have happened meanwhile.
                if (session != generation) { open.close(); return; }
                line = open;
                final TargetDataLine activeLine = open;
                // A backstop that closes the line after 22 seconds if a read blocks past the
                // loop's 20-second limit. The finally block cancels it.
                CompletableFuture<?> livenessGuard = CompletableFuture.runAsync(
                        activeLine::close,
                        CompletableFuture.delayedExecutor(22, TimeUnit.SECONDS));
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                boolean heard = false;
                long lastTalking = 0;
                long started = System.nanoTime();
                AudioFormat format = open.getFormat();
                int frameSize = format.getFrameSize();
                // Holds about 40 ms of audio. At 16000 Hz with 2-byte frames, that is 640 frames
                // or 1280 bytes. The max guarantees at least one frame at very low rates.
                byte[] buffer = new byte[Math.max(frameSize, (int) (format.getSampleRate() * 0.04) * frameSize)];
                open.start();
                update(session, "Listening · pause to finish · click Mic to finish now");
                try {
                    while (session == generation && !finish) {
                        int read = open.read(buffer, 0, buffer.length);
                        // A closed line, from cancel() or the guard, returns no data and ends
                        // capture.
                        if (read <= 0) break;
                        pcm.write(buffer, 0, read);
                        level = AudioDevices.rms(buffer, read);
                        long now = System.nanoTime();
                        if (level > threshold) { heard = true; lastTalking = now; }
                        // Stop automatically after a natural pause once speech has started.
                        if (heard && now - lastTalking > 1_050_000_000L) break;
                        // Absolute limits keep forgotten sessions from capturing forever.
                        if (now - started > 20_000_000_000L) break;
                        // With no speech at all, capture gives up after 8 seconds.
                        if (!heard && now - started > 8_000_000_000L) break;
                    }
                } finally {
                    livenessGuard.cancel(false);
                    open.stop();
                    open.close();
                    // Clears the shared field only when it still refers to this line, so a newer
                    // session's line is not dropped.
                    if (line == open) line = null;
                }
                if (session != generation) return;
                // When AiVoice is active, silence returns it to idle instead of reporting a
                // microphone error.
                if (!heard && AiVoice.active) {
                    class_310.method_1551().execute(() -> {
                        if (session == generation) AiVoice.idle();
                    });
                    return;
                }
                // The message reaches the user through the catch block below.
                if (!heard) throw new Exception("No microphone signal detected. Choose the correct input or raise sensitivity in Settings.");

                byte[] wave = AudioDevices.wave(pcm.toByteArray(), format);
                // The flags switch to transcribing before the slow recognition call so the UI can
                // reflect the phase.
                listening = false;
                transcribing = true;
                level = 0;
                update(session, cloud ? "Transcribing with your AI provider…" : "Recognizing speech locally…");
                // Whether to use the cloud was decided at tap time, not here.
                String recognized = cloud ? StarterModClient.transcribe(wave) : local(wave, session);
                if (recognized.isBlank()) throw new Exception("No words recognized. Try again, or pair a Gemini/OpenAI key for cloud dictation.");
                class_310.method_1551().execute(() -> {
                    if (session != generation) return;
                    listening = false;
                    transcribing = false;
                    hint = "Dictation ready · review your message, then send";
                    StarterModClient.revision++;
                    done.accept(recognized);
                });
            } catch (Exception failure) {
                String displayed = failure.getMessage();
                // Null messages, messages starting with "java." and messages containing "https:"
                // are replaced with a generic text so raw exception details are not shown.
                if (displayed == null || displayed.startsWith("java.") || displayed.contains("https:"))
                    displayed = "Microphone failed. Check the selected input and Windows permissions.";
                final String message = displayed;
                class_310.method_1551().execute(() -> {
                    if (session != generation) return;
                    listening = false;
                    transcribing = false;
                    hint = message;
                    StarterModClient.revision++;
                    AiVoice.microphoneFailed(message);
                });
            } finally {
                // Covers failures between opening the line and the inner try, where the inner
                // finally never runs.
                if (open != null) open.close();
                // Only the current session resets these, so a stale task cannot clobber a newer
                // one.
                if (session == generation) {
                    line = null;
                    level = 0;
                }
            }
        });
    }

    /**
     * Posts a hint change that is dropped if the session has been superseded by the time it runs.
     */
    private static void update(int session, String message) {
        class_310.method_1551().execute(() -> {
            if (session == generation) {
                hint = message;
                StarterModClient.revision++;
            }
        });
    }

    /** Recognizes speech with Windows' installed speech engine; the audio is passed as Base64 on standard input. */
    static String local(byte[] wave, int session) throws Exception {
        // Local recognition exists only on Windows, and elsewhere the exception text tells the
        // user to pair a key.
        if (!System.getProperty("os.name").toLowerCase().contains("windows"))
            throw new Exception("Pair a Gemini/OpenAI key to enable dictation on this system.");
        // Reads Base64 audio from standard input and prints the first installed recognizer's
        // result as Base64 UTF-8, or "ERROR" on any failure. When nothing is recognized it prints
        // nothing. Base64 in both directions keeps bytes and non-ASCII text intact across the
        // console.
        String script = """
                $ErrorActionPreference='Stop'
                try {
                  Add-Type -AssemblyName System.Speech
                  $engines=[System.Speech.Recognition.SpeechRecognitionEngine]::InstalledRecognizers()
                  if($engines.Count -eq 0){throw 'No speech recognizer installed'}
                  $engine=[System.Speech.Recognition.SpeechRecognitionEngine]::new($engines[0])
                  $engine.LoadGrammar([System.Speech.Recognition.DictationGrammar]::new())
                  $bytes=[Convert]::FromBase64String([Console]::In.ReadToEnd())
                  $stream=[System.IO.MemoryStream]::new($bytes,$false)
                  $engine.SetInputToWaveStream($stream)
                  $result=$engine.Recognize()
                  if($null -ne $result){[Console]::WriteLine([Convert]::ToBase64String([Text.Encoding]::UTF8.GetBytes($result.Text)))}
                }catch{[Console]::WriteLine('ERROR')}finally{if($engine){$engine.Dispose()};if($stream){$stream.Dispose()}}
                """;
        Process windows = WindowsSpeech.process(script);
        localProcess = windows;
        // The spawn may outlast a cancel, so the process is killed and an empty result returned.
        if (session != generation) {
            windows.destroyForcibly();
            return "";
        }
        final Process pending = windows;
        // After 15 seconds the process is killed, which ends the blocking read below.
        CompletableFuture<?> timeout = CompletableFuture.runAsync(
                pending::destroyForcibly, CompletableFuture.delayedExecutor(15, TimeUnit.SECONDS));
        try {
            // Closing standard input lets the script's ReadToEnd complete.
            try (OutputStream input = windows.getOutputStream()) { input.write(Base64.getEncoder().encode(wave)); }

        String result = new String(windows.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // An empty result, from no recognition or a killed process, fails the same way as "ERROR".
        if (result.isEmpty() || result.equals("ERROR")) throw new Exception("Windows recognition failed. Pair an API key for cloud dictation, or install a speech language in Windows Settings.");
        return new String(Base64.getDecoder().decode(result), StandardCharsets.UTF_8);
        } finally {
            timeout.cancel(false);
            windows.destroyForcibly();
            if (localProcess == pending) localProcess = null;
        }
    }

    /**
     * The generation bump comes first, so running tasks see themselves as stale. Closing the line
     * unblocks a pending read, and killing the process unblocks a pending result read.
     */
    public static void cancel() {
        generation++;
        listening = false;
        transcribing = false;
        finish = true;
        level = 0;
        TargetDataLine active = line;
        if (active != null) active.close();
        line = null;
        Process process = localProcess;
        if (process != null) process.destroyForcibly();
        localProcess = null;
        hint = "Microphone off";
        StarterModClient.revision++;
    }
}
