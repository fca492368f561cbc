/*
 * Speaks text through a single long-lived hidden PowerShell process using the System.Speech
 * synthesiser, one utterance per call. speak starts the process when needed and waits for READY,
 * then writes one base64 line and waits for DONE. stop kills the process so that the next speak
 * starts a new one. Watchdogs kill a process that hangs at startup or mid-utterance, which ends
 * the blocked readLine and makes speak throw.
 */
package com.dalvadex.startermod;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WindowsSpeech {
    /**
     * volatile because stop reads and clears it without holding the lock that speak runs under.
     */
    private static volatile Process speaker;
    /**
     * Reader over the process output, replaced together with speaker and read only inside speak.
     */
    private static BufferedReader replies;

    public static Process process(String script) throws IOException {
        String powershell = System.getenv("SystemRoot") + "\\System32\\WindowsPowerShell\\v1.0\\powershell.exe";
        // -EncodedCommand takes base64 of UTF-16LE text, so the script needs no quoting on the
        // command line.
        return new ProcessBuilder(powershell, "-NoLogo", "-NoProfile", "-NonInteractive", "-WindowStyle", "Hidden", "-EncodedCommand", Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE)))
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    /**
     * synchronized keeps one utterance in flight, since every call shares one process and one
     * reply reader.
     */
    public static synchronized void speak(String text, BooleanSupplier active) throws Exception {
        if (!active.getAsBoolean()) {
            return;
        }
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            throw new Exception("Spoken replies currently require Windows.");
        }
        if (speaker == null || !speaker.isAlive()) {
            // Long-lived PowerShell process: reads one base64 line per utterance, answers DONE when finished
            speaker = process("""
                $ErrorActionPreference='Stop'
                try {
                  Add-Type -AssemblyName System.Speech
                  $speech=[System.Speech.Synthesis.SpeechSynthesizer]::new()
                  $speech.SetOutputToDefaultAudioDevice()
                  $speech.Rate=1
                  [Console]::WriteLine('READY')
                  while($null -ne ($line=[Console]::ReadLine())) {
                    $text=[Text.Encoding]::UTF8.GetString([Convert]::FromBase64String($line))
                    $speech.Speak($text)
                    [Console]::WriteLine('DONE')
                  }
                }catch{[Console]::WriteLine('ERROR')}finally{if($speech){$speech.Dispose()}}
                """);
            replies = speaker.inputReader(StandardCharsets.UTF_8);
            // If READY does not arrive within 8 s the process is killed, readLine returns null and
            // the exception below is thrown.
            var startupWatchdog = CompletableFuture.runAsync(speaker::destroyForcibly, CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS));
            try {
                if (!"READY".equals(replies.readLine())) throw new Exception("Windows speech output is unavailable. Check your output device.");
            } finally {
                startupWatchdog.cancel(false);
            }
        }
        var process = speaker;
        // Checked again because startup can take seconds; if the caller went inactive meanwhile,
        // the new process is killed instead of used.
        if (!active.getAsBoolean()) {
            if (process != null) process.destroyForcibly();
            return;
        }
        var watchdog = CompletableFuture.runAsync(process::destroyForcibly, CompletableFuture.delayedExecutor(45, TimeUnit.SECONDS));
        try {
            // Text travels as base64 of UTF-8, so newlines inside it cannot split the
            // one-line-per-utterance protocol.
            process.getOutputStream().write((Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.US_ASCII));
            process.getOutputStream().flush();
            // A process killed by stop or by the 45 s watchdog gives null here, and an ERROR line
            // fails too; both end in this exception.
            if (!"DONE".equals(replies.readLine())) throw new Exception("Voice playback stopped. Check your output device and try again.");
        } finally {
            watchdog.cancel(false);
        }
    }

    public static void stop() {
        var local = speaker;
        // Cleared before the kill, so a later speak sees no process and starts a fresh one.
        speaker = null;
        if (local != null) {
            local.destroyForcibly();
        }
    }
}
