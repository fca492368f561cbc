/*
 * Turns a chat reply body into an answer plus token counts, either from one JSON object or from
 * newline-delimited JSON events. In the streamed case, delta events grow the answer and are passed
 * to the progress callback at most about every 40 ms. An error event aborts with its message, and
 * a done event adds an optional warning and the usage counts. A delayed task closes the stream
 * after 130 seconds, and a stream that ends without a done event is reported as interrupted.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ChatReply(String answer, long inputTokens, long outputTokens) {
public static ChatReply read(InputStream stream, String type, java.util.function.Consumer<String> progress) throws Exception {
    // Any content type without "ndjson" is read whole as one JSON object; a missing answer field
    // gives an empty answer, and both token counts are zero.
    if (!type.contains("ndjson")) {
        JsonObject body = JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return new ChatReply(body.has("answer") ? body.get("answer").getAsString() : "", 0, 0);
    }
    StringBuilder answer = new StringBuilder();
    long input = 0;
    long output = 0;
    boolean done = false;
    long lastProgress = 0;
    // Closes the stream if the reply takes too long, which ends the read loop below.
    var watchdog = java.util.concurrent.CompletableFuture.runAsync(() -> {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }, java.util.concurrent.CompletableFuture.delayedExecutor(130, java.util.concurrent.TimeUnit.SECONDS));
    try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            JsonObject event = JsonParser.parseString(line).getAsJsonObject();
            if (event.has("error")) {
                throw new Exception(event.get("error").getAsString());
            }
            // Deltas are dropped once the answer reaches 5,000 characters, but later events are
            // still read so the done event, warning and usage are not lost; the last accepted
            // delta can push the length past 5,000.
            if (event.has("delta") && answer.length() < 5_000) {
                answer.append(event.get("delta").getAsString());
                // 40_000_000 ns is 40 ms, so progress only gets throttled snapshots; the complete
                // text, including any warning, is only in the returned record.
                if (System.nanoTime() - lastProgress > 40_000_000L) {
                    progress.accept(answer.toString());
                    lastProgress = System.nanoTime();
                }
            }
            if (event.has("done") && event.get("done").getAsBoolean()) {
                done = true;
                if (event.has("warning")) {
                    answer.append("\n\n").append(event.get("warning").getAsString());
                }
                if (event.has("usage")) {
                    JsonObject usage = event.getAsJsonObject("usage");
                    // Negative counts are clamped to zero; a usage object lacking either field
                    // fails here instead of defaulting to zero.
                    input = Math.max(0, usage.get("inputTokens").getAsLong());
                    output = Math.max(0, usage.get("outputTokens").getAsLong());
                }
            }
        }
    } finally {
        // The pending close is cancelled whether reading finished or threw, so a later stream is
        // never closed by a stale timer.
        watchdog.cancel(false);
    }
    // Reaching the end of the stream without a done event counts as failure even if deltas
    // arrived, which includes a read ended by the timed close.
    if (!done) {
        throw new Exception("The reply stream was interrupted. Try again.");
    }
    return new ChatReply(answer.toString(), input, output);
}

}
