/*
 * Runs friend calls and dictation against local servers inside the test JVM, with the microphone
 * read from a generated tone WAV and the speaker written to a WAV file. start() boots the licensed
 * client and brings up the call and backend servers. It also makes VoiceCalls' HTTP client trust
 * the call server's certificate and links Steve and Bob as friends through the backend's social
 * API. Tests drive the client thread themselves with await(), which runs queued client tasks and
 * VoiceCalls.tick() until a condition holds. Peer plays Bob's side over a raw WebSocket, so the
 * test sees each message and audio frame the server forwards.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.backend.Backend;
import standin.calls.CallServer;
import standin.companion.CompanionApi;

/** Friend calls through the call-server stand-in and dictation, on the stand-in microphone (a tone WAV) and speakers. */
class VoiceTest {
    /**
     * The UUID of TestGame's session with its dashes removed, used as the target when Bob calls
     * Steve.
     */
    static final String STEVE = "00000000000040008000000000000001";
    static final HttpClient HTTP = HttpClient.newHttpClient();
    static Path dir;
    static String backend, bob;
    static HttpClient tls;
    /**
     * 16,000 samples at 2 bytes each fill the 32,000 bytes; start() writes the samples into it.
     */
    static byte[] tone = new byte[32_000]; // 1 s of 440 Hz, 16 kHz mono: what the microphone plays

    @BeforeAll
    static void start() throws Exception {
        TestGame.licensed("normal");
        dir = Files.createTempDirectory("thatai-voice");
        // The call server starts on a free port with its files in dir, and the backend is started
        // pointing at the call server's URL.
        var calls = new CallServer(0, dir).begin(); calls.backend = new Backend(0, calls.url()).start();
        backend = "http://127.0.0.1:" + calls.backend.port(); System.setProperty("thatai.backend", backend);
        // Kept if already set, so a companion API chosen from outside is not replaced.
        if (System.getProperty("thatai.api") == null) System.setProperty("thatai.api", "http://127.0.0.1:" + new CompanionApi(0).start().port());
        // A started game trusts the server through -Djavax.net.ssl.trustStore; here VoiceCalls' client is built under a default that does.
        var trust = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(calls.trustStore)) { trust.load(in, CallServer.TRUST_PASSWORD.toCharArray()); }
        var managers = TrustManagerFactory.getInstance("PKIX"); managers.init(trust);
        var context = SSLContext.getInstance("TLS"); context.init(null, managers.getTrustManagers(), null);
        // Calling VoiceCalls.inCall() while the trusting context is the default lets VoiceCalls
        // build its client under it; the previous default is put back right after.
        var previous = SSLContext.getDefault(); SSLContext.setDefault(context); VoiceCalls.inCall(); SSLContext.setDefault(previous);
        tls = HttpClient.newBuilder().sslContext(context).build();
        // Little-endian 16-bit samples at amplitude 8000: low byte first, then the high byte from
        // s >> 8.
        for (int i = 0; i < 16_000; i++) { short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16_000)); tone[2 * i] = (byte) s; tone[2 * i + 1] = (byte) (s >> 8); }
        var wav = dir.resolve("mic.wav").toFile();
        // The declared format matches the bytes: 16 kHz, 16-bit, mono, signed, little-endian,
        // 16,000 frames long.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), new AudioFormat(16_000f, 16, 1, true, false), 16_000), AudioFileFormat.Type.WAVE, wav);
        System.setProperty("thatai.mic.wav", wav.getPath()); System.setProperty("thatai.speaker.wav", dir.resolve("speaker.wav").toString());
        // Steve (this game) and Bob are linked ThatAI accounts and friends.
        TestGame.set("token", link(STEVE, "Steve")); bob = link("b0b", "Bob");
        // Steve sends the friend request with q0044.deviceProof() as bearer; Bob then reads the id
        // of his first incoming request and accepts it.
        post(backend + "/api/social", "{\"action\":\"request\",\"username\":\"Bob\"}", q0044.deviceProof());
        var request = JsonParser.parseString(HTTP.send(HttpRequest.newBuilder(URI.create(backend + "/api/social")).header("Authorization", "Bearer " + bob).build(),
            HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().getAsJsonArray("incoming").get(0).getAsJsonObject().get("id").getAsString();
        post(backend + "/api/social", "{\"action\":\"respond\",\"request\":\"" + request + "\",\"decision\":\"accept\"}", bob);
    }

    static JsonObject post(String url, String body, String bearer) throws Exception {
        var builder = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body));
        if (bearer != null) builder.header("Authorization", "Bearer " + bearer);
        String reply = HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString()).body();
        // Replies that are not JSON objects give null, so callers must only read fields of replies
        // expected to be objects.
        return reply.startsWith("{") ? JsonParser.parseString(reply).getAsJsonObject() : null;
    }

    /** Links a player through a game code as the website does; returns the account's bearer. */
    static String link(String uuid, String name) throws Exception {
        // The pair call returns a code and a pairing id; posting the code to the link page
        // confirms it, and polling with the pairing id then yields the bearer.
        var pairing = post(backend + "/api/game/pair", "{\"uuid\":\"" + uuid + "\",\"username\":\"" + name + "\"}", null);
        post(backend + "/site/link", "code=" + pairing.get("code").getAsString(), null);
        return post(backend + "/api/game/poll", "{\"uuid\":\"" + uuid + "\",\"pairing\":\"" + pairing.get("pairing").getAsString() + "\"}", null)
            .getAsJsonObject("link").get("bearer").getAsString();
    }

    /** Runs this game's client thread (queued tasks and VoiceCalls' tick) until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 20 seconds, with the call status and dictation hint in the message.
        var client = class_310.method_1551(); long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out · call status " + VoiceCalls.status + " · dictation " + Dictation.hint);
            for (Runnable task; (task = client.tasks.poll()) != null; ) task.run();
            // Nothing else drives VoiceCalls in these tests, so tick() runs here; the 10 ms sleep
            // keeps the loop from spinning.
            VoiceCalls.tick(); Thread.sleep(10);
        }
    }

    /** Bob's game, as a plain client of the call protocol: keeps every message and frame it gets. */
    static final class Peer implements WebSocket.Listener {
        /**
         * Synchronized because the listener adds from the WebSocket's threads while take() scans
         * on the test thread.
         */
        final List<Object> got = Collections.synchronizedList(new ArrayList<>()); WebSocket socket;
        Peer() throws Exception {
            var ticket = post(backend + "/api/calls/ticket", "{}", bob);
            socket = tls.newWebSocketBuilder().header("Authorization", "Bearer " + ticket.get("ticket").getAsString()).buildAsync(URI.create(ticket.get("url").getAsString()), this).join();
        }
        /**
         * request(1) asks for the next message; without it the socket delivers nothing after this
         * one.
         */
        public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) { got.add(JsonParser.parseString(data.toString()).getAsJsonObject()); w.request(1); return null; }
        public CompletionStage<?> onBinary(WebSocket w, ByteBuffer data, boolean last) { var b = new byte[data.remaining()]; data.get(b); got.add(b); w.request(1); return null; }
        void send(String type, String to) { var m = new JsonObject(); m.addProperty("type", type); if (to != null) m.addProperty("to", to); socket.sendText(m.toString(), true).join(); }
        @SuppressWarnings("unchecked") <T> T take(Predicate<Object> match) throws InterruptedException {
            var hit = new AtomicReference<Object>();
            // Scans under the list's lock and removes the first match, so two messages of the same
            // type are each taken once; waiting through await keeps Steve's client running
            // meanwhile.
            await(() -> { synchronized (got) { for (var it = got.iterator(); it.hasNext(); ) { var o = it.next(); if (match.test(o)) { it.remove(); hit.set(o); return true; } } return false; } });
            return (T) hit.get();
        }
        JsonObject message(String type) throws InterruptedException { return take(o -> o instanceof JsonObject m && m.get("type").getAsString().equals(type)); }
    }

    @Test
    void friendCall() throws Exception {
        var bob = new Peer();
        await(() -> VoiceCalls.status.equals("Ready"));
        // Steve calls from the friend screen; Bob's game rings and accepts.
        VoiceCalls.call("bob", null);
        assertEquals("Steve", bob.message("incoming").get("name").getAsString());
        await(() -> VoiceCalls.state.equals("ringing"));
        bob.send("accept", null);
        bob.message("accepted"); await(VoiceCalls::active);
        // Steve's microphone reaches Bob frame by frame; Bob's frame reaches Steve's speakers.
        byte[] heard = bob.take(o -> o instanceof byte[]);
        // The received frame must equal one of the tone's 25 aligned 1280-byte slices, 40 ms each
        // at 32,000 bytes per second, which shows the microphone audio passes through unchanged.
        assertTrue(IntStream.range(0, tone.length / 1280).anyMatch(k -> Arrays.equals(heard, Arrays.copyOfRange(tone, k * 1280, k * 1280 + 1280))));
        // A known 1280-byte pattern, the same frame size as the microphone frames.
        var said = new byte[1280]; for (int i = 0; i < said.length; i++) said[i] = (byte) (i * 7);
        bob.socket.sendBinary(ByteBuffer.wrap(said), true).join();
        var speaker = dir.resolve("speaker.wav");
        // The speaker WAV's 44-byte header comes before the samples, so Bob's frame is expected
        // right after it.
        await(() -> speaker.toFile().length() >= 44 + said.length);
        assertArrayEquals(said, Arrays.copyOfRange(Files.readAllBytes(speaker), 44, 44 + said.length));
        // Steve's hangup ends Bob's side.
        VoiceCalls.hangup();
        assertEquals("Call ended", bob.message("ended").get("reason").getAsString());
        assertFalse(VoiceCalls.inCall());
        // Bob calls, Steve accepts in the voice screen, and Bob's hangup ends Steve's side.
        bob.send("call", STEVE);
        await(() -> VoiceCalls.state.equals("incoming"));
        // An incoming call leaves a VoiceScreen in the client's field_1755.
        assertInstanceOf(VoiceScreen.class, class_310.method_1551().field_1755);
        assertEquals("Bob", VoiceCalls.name);
        VoiceCalls.accept(); bob.message("accepted"); await(VoiceCalls::active);
        bob.send("hangup", null);
        await(() -> !VoiceCalls.inCall());
        assertEquals("Call ended", VoiceCalls.status);
        // While Steve is busy his game declines without ringing.
        VoiceCalls.presence = "busy";
        bob.send("call", STEVE);
        assertEquals("Call declined", bob.message("ended").get("reason").getAsString());
        assertFalse(VoiceCalls.inCall());
        // Restores presence and passes null to method_1507, so neither carries over to the other
        // test.
        VoiceCalls.presence = "online"; class_310.method_1551().method_1507(null);
    }

    @Test
    void dictationSendsTheMicrophoneUntilSilence() throws Exception {
        // Paired mode: a connect code of the companion stand-in redeemed for a token.
        Field token = StarterModClient.class.getDeclaredField("token"); token.setAccessible(true);
        // Gets a connect code from the companion API and redeems it at /api/connect for the token
        // set into StarterModClient's private static field.
        String code = post(StarterModClient.API_BASE + "/site/code?provider=openai", "", null).get("code").getAsString();
        token.set(null, post(StarterModClient.API_BASE + "/api/connect", "{\"code\":\"" + code + "\"}", null).get("token").getAsString());
        var text = new AtomicReference<String>();
        Dictation.start(text::set);
        // Waits until capture and transcription have both finished.
        await(() -> !Dictation.listening && !Dictation.transcribing);
        // The stand-in's text gives the length of what it got: the 1 s tone, then about a second of silence that ends capture.
        String reply = String.valueOf(text.get()) + " · " + Dictation.hint;
        var seconds = Pattern.compile("for (\\d+\\.\\d) seconds").matcher(reply);
        assertTrue(seconds.find(), reply);
        assertTrue(Double.parseDouble(seconds.group(1)) > 1.9 && Double.parseDouble(seconds.group(1)) < 2.6, reply);
        // Cleared so later tests do not run in paired mode.
        token.set(null, null);
    }
}
