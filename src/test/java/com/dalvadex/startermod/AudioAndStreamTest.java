/*
 * Tests ChatReply.read on NDJSON and plain JSON bodies, and AudioUtil's gain and conversion of
 * 16-bit PCM. read feeds a string to ChatReply as a UTF-8 stream and collects each progress
 * update. pcm builds little-endian sample bytes for the audio checks.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Reading the AI's reply stream (ChatReply) and the microphone's PCM rules (AudioUtil). */
class AudioAndStreamTest {
    static ChatReply read(String body, String type, List<String> progress) throws Exception {
        return ChatReply.read(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), type, progress::add);
    }

    @Test
    void chatReplyStream() throws Exception {
        List<String> progress = new ArrayList<>();
        // Blank lines are skipped, the deltas join to "Hello", and the warning follows after a
        // blank line. The negative output count is reported as 0.
        var reply = read("{\"delta\":\"Hel\"}\n\n{\"delta\":\"lo\"}\n{\"done\":true,\"warning\":\"Low credit\",\"usage\":{\"inputTokens\":12,\"outputTokens\":-3}}\n",
                "application/x-ndjson", progress);
        assertEquals(new ChatReply("Hello\n\nLow credit", 12, 0), reply);
        // The first progress update holds only the first delta.
        assertEquals("Hel", progress.getFirst());
        // Deltas past 5,000 characters are dropped, but the done event is still read.
        var capped = read("{\"delta\":\"" + "a".repeat(5_000) + "\"}\n{\"delta\":\"b\"}\n{\"done\":true}\n", "application/x-ndjson", new ArrayList<>());
        assertEquals(5_000, capped.answer().length());
        // An error event throws its own text, and a stream that ends without a done event throws
        // the interrupted message.
        assertEquals("Out of credit", assertThrows(Exception.class, () -> read("{\"delta\":\"x\"}\n{\"error\":\"Out of credit\"}\n", "application/x-ndjson", progress)).getMessage());
        assertEquals("The reply stream was interrupted. Try again.", assertThrows(Exception.class, () -> read("{\"delta\":\"x\"}\n", "application/x-ndjson", progress)).getMessage());
        // A plain JSON body gives its answer with both token counts at 0.
        assertEquals(new ChatReply("Hi", 0, 0), read("{\"answer\":\"Hi\"}", "application/json", progress));
    }

    static byte[] pcm(int... samples) {
        byte[] out = new byte[samples.length * 2];
        // Low byte first: 1,234 is 0x04D2, written as 0xD2 and then 0x04.
        for (int i = 0; i < samples.length; i++) { out[i * 2] = (byte) samples[i]; out[i * 2 + 1] = (byte) (samples[i] >> 8); }
        return out;
    }

    @Test
    void audioGainAndConvert() {
        byte[] loud = pcm(20_000, -1_000);
        AudioUtil.gain(loud, 5f); // gain is capped at 2, samples at the 16-bit range
        // 20,000 times 2 is 40,000, which is clamped to 32,767, while -1,000 doubles to -2,000.
        assertArrayEquals(pcm(32_767, -2_000), loud);
        byte[] same = pcm(1_234);
        // A NaN gain leaves the samples unchanged.
        AudioUtil.gain(same, Float.NaN);
        assertArrayEquals(pcm(1_234), same);
        // 48 kHz stereo to 16 kHz mono: every third frame, channels averaged.
        assertArrayEquals(pcm(200, -50), AudioUtil.convert(pcm(100, 300, 7, 7, 7, 7, -100, 0, 7, 7, 7, 7), 2, 48_000));
        assertEquals(640 * 2, AudioUtil.convert(new byte[2_000 * 2], 1, 16_000).length);
        // Six bytes is one and a half stereo frames, so the input is refused.
        assertThrows(IllegalArgumentException.class, () -> AudioUtil.convert(new byte[6], 2, 48_000));
        // Four bytes form whole mono frames, so it is the 8 kHz rate that is refused.
        assertThrows(IllegalArgumentException.class, () -> AudioUtil.convert(new byte[4], 1, 8_000));
    }
}
