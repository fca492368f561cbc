/*
 * Runs friend voice calls over one WebSocket. tick() is called repeatedly on the client thread and
 * drives the lifecycle: connect, a 30 s ping, a 240 s ticket refresh, dial retries and ring
 * sounds. Ticket fetches and socket setup run asynchronously and hand their results back through
 * mc().execute. Each async result checks generation, so work begun before a disconnect is dropped.
 * Server messages reach event() on the client thread; binary audio goes to the playback queue.
 * During an active call two daemon threads move microphone and speaker audio, and audioGeneration
 * stops them. All outbound text and audio is chained through writing under OUTBOUND.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class VoiceCalls {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).build();
    /**
     * 16 kHz, 16-bit signed little-endian mono, so one frame is 2 bytes and one second is 32000
     * bytes.
     */
    private static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000f, 16, 1, 2, 16000f, false);
    /**
     * Holds at most 5 received frames; when full, onBinary drops the oldest to make room.
     */
    private static final ArrayBlockingQueue<byte[]> playback = new ArrayBlockingQueue<>(5);
    /**
     * Both maps are keyed by lowercased username; contacts maps to the "owner" value that is used
     * as the call target.
     */
    private static final Map<String, String> contacts = new HashMap<>(), avatars = new HashMap<>();
    private static volatile WebSocket socket;
    private static final Object OUTBOUND = new Object();
    private static CompletableFuture<WebSocket> writing = CompletableFuture.completedFuture(null);
    /**
     * generation is bumped by connect() and disconnect() to invalidate socket callbacks;
     * audioGeneration is bumped by stopAudio() to end the audio threads.
     */
    private static volatile int generation, audioGeneration;
    private static volatile TargetDataLine input;
    private static volatile SourceDataLine output;
    public static volatile float inputLevel;
    private static volatile boolean pushHeld;
    public static volatile boolean muted, deafened;
    private static boolean socialPush;
    public static volatile String state = "idle", name = "", status = "Calls offline";
    public static String presence = "online";
    private static String profile = "", pending = "";
    private static boolean connecting, refreshing;
    private static int dialRetries;
    /**
     * Epoch milliseconds. A dialRetryAt of 0 means no dial retry is scheduled, and a refreshAt of
     * 0 forces a refresh on the next tick.
     */
    private static long dialRetryAt, retryAt, refreshAt, pingAt, ringAt, lastReceived, started;

    public static String avatarId() { return avatars.getOrDefault(name.toLowerCase(Locale.ROOT), ""); }
    public static boolean liveUpdates() { return socket != null && socialPush; }
    public static void refreshContacts() { refreshAt = 0; }

    private static class_310 mc() { return class_310.method_1551(); }

    private static void daemon(String label, Runnable work) {
        var thread = new Thread(work, label); thread.setDaemon(true); thread.start();
    }

    public static void tick() {
        // Right Alt is the push-to-talk key
        pushHeld = mc().method_1569() && class_3675.method_15987(mc().method_22683(), 346);
        var active = mc().method_1548().method_44717().toString();
        var now = System.currentTimeMillis();
        // A profile change or an inactive q0044 tears down any connection or call; with q0044
        // inactive nothing else runs this tick.
        if (!active.equals(profile) || !q0044.active()) {
            if (socket != null || connecting || inCall()) disconnect("Calls offline");
            profile = active; if (!q0044.active()) return;
        }
        if (socket == null && !connecting && now >= retryAt) connect();
        // Any message handled for the current generation updates lastReceived, so 90 s of silence
        // despite the 30 s pings counts as a lost connection.
        if (socket != null && now - lastReceived > 90_000) { disconnect("Call connection lost"); return; }
        if (socket != null && now >= pingAt) { pingAt = now + 30_000; send("ping"); }
        if (socket != null && !refreshing && now >= refreshAt) refresh();
        // Set 5200 ms after a "friends-stale" event; the refresh it triggers leads to a
        // "refreshed" event, which redials now that dialRetryAt is 0.
        if (dialRetryAt > 0 && now >= dialRetryAt) {
            dialRetryAt = 0;
            if (socket != null && !refreshing) refresh();
        }
        if ((state.equals("incoming") || state.equals("ringing")) && now >= ringAt) {
            ringAt = now + 1800;
            // Repeats every 1800 ms at pitch 1.2 for incoming and .8 for outgoing; volume is
            // clamped to 0..1, so 1.5 plays at 1.
            if (ModConfig.data.messageSounds) mc().method_1483().method_4873(class_1109.method_4757(class_3417.field_14725.comp_349(), state.equals("incoming") ? 1.2f : .8f, Math.max(0, Math.min(1, ModConfig.data.callRingVolume))));
        }
    }

    private static void connect() {
        // retryAt is set here as well, so a failed attempt is retried by tick() no sooner than 30
        // s later.
        connecting = true; var id = ++generation; retryAt = System.currentTimeMillis() + 30_000; status = "Connecting calls…";
        CompletableFuture.runAsync(() -> {
            try {
                var ticket = q0061.callTicket();
                var endpoint = URI.create(ticket.get("url").getAsString());
                // A non-wss URL, or one carrying user info, is rejected by throwing into the catch
                // below.
                if (!"wss".equals(endpoint.getScheme()) || endpoint.getUserInfo() != null) throw new Exception();
                var ws = HTTP.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(12)).header("Authorization", "Bearer " + ticket.get("ticket").getAsString()).buildAsync(endpoint, new Listener(id)).join();
                mc().execute(() -> {
                    // A disconnect during setup has bumped generation, so the late socket is
                    // aborted instead of installed.
                    if (id != generation) { ws.abort(); return; }
                    socket = ws; connecting = false; lastReceived = System.currentTimeMillis(); refreshAt = lastReceived + 240_000; pingAt = lastReceived + 30_000;
                    // Dials any call that call() queued while the socket was not yet open.
                    updateContacts(ticket); status = "Ready"; dialPending();
                });
            } catch (Exception e) {
                mc().execute(() -> { if (id == generation) { connecting = false; status = "Calls unavailable · try again shortly"; pending = ""; state = "idle"; } });
            }
        });
    }

    private static void updateContacts(JsonObject ticket) {
        // Replaced wholesale on every ticket; usernames that differ only in case collapse to the
        // last one read.
        contacts.clear(); avatars.clear();
        for (var value : ticket.getAsJsonArray("contacts")) {
            var contact = value.getAsJsonObject();
            contacts.put(contact.get("username").getAsString().toLowerCase(Locale.ROOT), contact.get("owner").getAsString());
            if (contact.has("uuid")) avatars.put(contact.get("username").getAsString().toLowerCase(Locale.ROOT), contact.get("uuid").getAsString());
        }
    }

    private static void refresh() {
        // Reads generation without bumping it, so the result is still applied unless a disconnect
        // happens meanwhile.
        refreshing = true; var id = generation;
        CompletableFuture.runAsync(() -> {
            try {
                var ticket = q0061.callTicket();
                mc().execute(() -> {
                    if (id != generation) return;
                    refreshing = false; refreshAt = System.currentTimeMillis() + 240_000; updateContacts(ticket);
                    var message = new JsonObject(); message.addProperty("type", "refresh"); message.addProperty("ticket", ticket.get("ticket").getAsString());
                    send(message);
                });
            } catch (Exception e) {
                // A failed refresh retries after 30 s and abandons any queued dial, since
                // friendship could not be confirmed.
                mc().execute(() -> { if (id != generation) return; refreshing = false; refreshAt = System.currentTimeMillis() + 30_000; if (!pending.isEmpty()) { pending = ""; state = "idle"; status = "Could not verify friends"; } });
            }
        });
    }

    public static void call(String username, class_437 returnScreen) {
        if (inCall()) { open(returnScreen); return; }
        name = username; pending = username; dialRetries = 0; state = "connecting"; status = "Connecting…"; muted = deafened = false; open(returnScreen);
        // With a socket open the dial waits for a fresh ticket and its "refreshed" reply;
        // otherwise connect() dials once the socket is installed.
        if (socket != null) { if (!refreshing) refresh(); } else if (!connecting) connect();
    }

    private static void dialPending() {
        if (pending.isEmpty() || socket == null) return;
        // pending is cleared before the lookup, so each queued name gets one dial attempt.
        var peer = contacts.get(pending.toLowerCase(Locale.ROOT)); pending = "";
        if (peer == null) { state = "idle"; status = "Add this player as a friend first"; return; }
        var payload = new JsonObject(); payload.addProperty("type", "call"); payload.addProperty("to", peer); state = "ringing"; status = "Calling…"; send(payload);
    }

    public static void open(class_437 returnScreen) {
        if (!(mc().field_1755 instanceof VoiceScreen)) mc().method_1507(new VoiceScreen(returnScreen));
    }

    public static void accept() { if (state.equals("incoming")) { send("accept"); status = "Connecting…"; } }
    /**
     * Declines an unanswered incoming call, otherwise hangs up; local state is reset without
     * waiting for the server.
     */
    public static void hangup() { send(state.equals("incoming") ? "decline" : "hangup"); finish("Call ended"); }
    public static void mute() { muted = !muted; }
    /**
     * Clears queued frames and flushes the speaker line so no buffered audio plays after
     * deafening.
     */
    public static void deafen() { deafened = !deafened; playback.clear(); var line = output; if (line != null) line.flush(); }
    public static void changeSpeaker(String device) { ModConfig.data.callSpeaker = device; ModConfig.save(); if (active()) startAudio(); }
    public static boolean transmitting() { return active() && !muted && !deafened && (!ModConfig.data.callPushToTalk || pushHeld); }
    public static void changeMic(String device) { ModConfig.data.callMicrophone = device; ModConfig.save(); if (active()) startAudio(); }
    public static boolean active() { return state.equals("active"); }
    public static boolean inCall() { return !state.equals("idle"); }

    private static void send(String type) { var root = new JsonObject(); root.addProperty("type", type); send(root); }
    private static void send(JsonObject root) {
        var current = socket;
        if (current == null) return;
        synchronized (OUTBOUND) {
            // Each send waits for the previous write and ignores its failure. It is skipped,
            // completing without sending, if the socket was replaced in the meantime.
            writing = writing.handle((ignored, failed) -> null)
                .thenCompose(ignored -> current == socket ? current.sendText(root.toString(), true) : CompletableFuture.completedFuture(current));
            // A failed write on the still-current socket tears the connection down on the client
            // thread.
            writing.exceptionally(failed -> { mc().execute(() -> { if (current == socket) disconnect("Call connection lost"); }); return null; });
        }
    }

    private static void finish(String message) {
        stopAudio(); pending = ""; dialRetryAt = 0; state = "idle"; status = message;
    }

    private static void disconnect(String message) {
        // Bumping generation first makes every pending callback from the old socket ignore itself.
        ++generation; var current = socket; socket = null; socialPush = false; if (current != null) current.abort();
        connecting = false; refreshing = false; retryAt = System.currentTimeMillis() + 30_000; finish(message);
    }

    private static void event(int id, JsonObject root) {
        // Messages from an older socket are ignored entirely; unknown types fall through the
        // switch with no effect.
        if (id != generation) return; lastReceived = System.currentTimeMillis();
        switch (root.get("type").getAsString()) {
            case "ready" -> socialPush = root.has("socialPush") && root.get("socialPush").getAsBoolean();
            case "social-changed" -> { NotificationCenter.refreshSoon(); q0061.refreshSoon(); }
            case "refreshed" -> { if (dialRetryAt == 0) dialPending(); }
            case "refresh-required" -> refreshContacts();
            case "friends-stale" -> {
                // dialRetries is reset by call(), so each call gets one 5.2 s resync retry before
                // it gives up.
                if (dialRetries++ < 1) { pending = name; state = "connecting"; status = "Syncing friends…"; dialRetryAt = System.currentTimeMillis() + 5200; }
                else finish("Friend list is syncing · try again shortly");
            }
            case "incoming" -> {
                // Auto-declines when incoming calls are disabled or presence is "busy" or
                // "invisible", without changing local state.
                if (!ModConfig.data.incomingCalls || presence.equals("busy") || presence.equals("invisible")) { send("decline"); return; }
                name = root.get("name").getAsString();
                muted = deafened = false; state = "incoming"; status = "Incoming call"; ringAt = 0; open(mc().field_1755);
            }
            case "ringing" -> { state = "ringing"; name = root.get("name").getAsString(); status = "Ringing…"; ringAt = 0; }
            // Another voice feature is stopped before the call's audio threads start.
            case "accepted" -> { state = "active"; status = "Connected"; started = System.currentTimeMillis(); AiVoice.stop("Friend call active"); startAudio(); }
            case "ended" -> finish(root.has("reason") ? root.get("reason").getAsString() : "Call ended");
        }
    }

    private static void stopAudio() {
        // audioGeneration is bumped before the lines close, so both audio loops exit on their next
        // check.
        inputLevel = 0; ++audioGeneration; playback.clear(); var microphone = input; input = null; if (microphone != null) { microphone.stop(); microphone.close(); }
        var speaker = output; output = null; if (speaker != null) { speaker.stop(); speaker.flush(); speaker.close(); }
    }

    private static void startAudio() {
        // The socket captured here is the only one the microphone thread will send on; a reconnect
        // ends its sending.
        stopAudio(); var id = audioGeneration; var inputName = ModConfig.data.callMicrophone; var current = socket;
        daemon("ThatAI call microphone", () -> {
            TargetDataLine line = null;
            try {
                line = AudioDevices.open(inputName); if (id != audioGeneration) { line.close(); return; }
                input = line; line.start(); var format = line.getFormat();
                // Buffers 40 ms of input, e.g. 48000 Hz stereo 16-bit gives round(1920) × 4 = 7680
                // bytes.
                var buffer = new byte[Math.round(format.getSampleRate() * .04f) * format.getFrameSize()];
                while (id == audioGeneration && active()) {
                    var read = line.read(buffer, 0, buffer.length); inputLevel = AudioDevices.rms(buffer, read);
                    // Short reads, and periods when not transmitting, still update inputLevel but
                    // send nothing.
                    if (read != buffer.length || !transmitting() || id != audioGeneration || !active()) continue;
                    // The noise gate is clamped to 0..0.1, so a setting of 0.5 acts as 0.1.
                    if (inputLevel < Math.max(0, Math.min(.1f, ModConfig.data.callNoiseGate))) continue;
                    var payload = AudioUtil.convert(buffer, format.getChannels(), format.getSampleRate()); AudioUtil.gain(payload, ModConfig.data.callInputGain);
                    synchronized (OUTBOUND) {
                        // A frame is dropped rather than queued while any earlier write is still
                        // in flight.
                        if (!writing.isDone() || current == null || current != socket || id != audioGeneration || muted || deafened) continue;
                        writing = current.sendBinary(ByteBuffer.wrap(payload), true);
                        writing.whenComplete((sent, failed) -> { if (failed != null) mc().execute(() -> { if (id == audioGeneration) { send("hangup"); finish("Audio connection lost"); } }); });
                    }
                }
            } catch (Exception e) { mc().execute(() -> { if (id == audioGeneration) { muted = true; status = "Microphone unavailable · choose another input"; } }); }
            finally { if (line != null) line.close(); }
        });
        daemon("ThatAI call speaker", () -> {
            SourceDataLine line = null;
            try {
                // 6400 bytes is 200 ms of FORMAT audio; the speaker device name is read here at
                // thread start, not at startAudio time.
                line = AudioDevices.speaker(ModConfig.data.callSpeaker, FORMAT); line.open(FORMAT, 6400); if (id != audioGeneration) { line.close(); return; }
                output = line; line.start();
                while (id == audioGeneration && active()) {
                    // The 200 ms poll timeout lets the loop recheck audioGeneration and active()
                    // even when no audio arrives.
                    var frame = playback.poll(200, TimeUnit.MILLISECONDS);
                    if (frame != null && !deafened && id == audioGeneration) { AudioUtil.gain(frame, ModConfig.data.callOutputVolume); line.write(frame, 0, frame.length); }
                }
            } catch (Exception e) { mc().execute(() -> { if (id == audioGeneration) { send("hangup"); finish("Audio output unavailable"); } }); }
            finally { if (line != null) line.close(); }
        });
    }

    public static String duration() {
        // Whole seconds since acceptance, e.g. 125 s gives "2:05".
        var seconds = Math.max(0, (System.currentTimeMillis() - started) / 1000);
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }

    public static void draw(class_332 context, int edge) {
        if (!inCall() || mc().field_1755 instanceof VoiceScreen) return;
        // Centers a 210-wide banner on edge, never closer than 8 to the left; edge 500 gives 145
        // and edge 200 gives 8.
        var x = Math.max(8, (edge - 210) / 2);
        Ui.box(context, x, 8, 210, 32, 10, 0xF0121318, 0xFF383A43);
        Ui.text(context, Ui.trim(name + " · " + (active() ? deafened ? "Deafened" : muted ? "Muted" : duration() : status), 190), x + 10, 20, Ui.WHITE);
    }

    public static boolean hit(double x, double y, int edge) {
        if (!inCall() || mc().field_1755 instanceof VoiceScreen) return false;
        // Uses the same box as draw(), spanning y 8 to 40, and is false whenever draw() shows
        // nothing.
        var left = Math.max(8, (edge - 210) / 2); return x >= left && x <= left + 210 && y >= 8 && y <= 40;
    }

    @Environment(EnvType.CLIENT)
    private static final class Listener implements WebSocket.Listener {
        private final int id;
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream binary = new ByteArrayOutputStream();
        Listener(int id) { this.id = id; }
        /**
         * One message is requested at a time; each handler requests the next, except after an
         * abort.
         */
        public void onOpen(WebSocket webSocket) { webSocket.request(1); }
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            // A text message longer than 4096 characters in total aborts the socket.
            if (text.length() + data.length() > 4096) { webSocket.abort(); return null; }
            text.append(data);
            if (last) {
                var message = text.toString(); text.setLength(0);
                // Unparseable or non-object messages are silently dropped.
                mc().execute(() -> { try { event(id, JsonParser.parseString(message).getAsJsonObject()); } catch (Exception ignored) {} });
            }
            webSocket.request(1); return null;
        }
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
            // 1280 bytes is 40 ms of FORMAT audio; a larger binary message aborts the socket.
            if (binary.size() + data.remaining() > 1280) { webSocket.abort(); return null; }
            var value = new byte[data.remaining()]; data.get(value); binary.writeBytes(value);
            if (last) {
                var frame = binary.toByteArray(); binary.reset();
                // Frames are kept only for the current socket during an active, undeafened call;
                // odd-length frames are discarded.
                if (id == generation && active() && !deafened && frame.length % 2 == 0 && !playback.offer(frame)) { playback.poll(); playback.offer(frame); }
            }
            webSocket.request(1); return null;
        }
        public CompletionStage<?> onClose(WebSocket webSocket, int code, String reason) {
            // Close and error callbacks from a superseded socket are ignored via the generation
            // check.
            mc().execute(() -> { if (id == generation) disconnect("Call connection closed"); }); return null;
        }
        public void onError(WebSocket webSocket, Throwable error) {
            mc().execute(() -> { if (id == generation) disconnect("Call connection lost"); });
        }
    }
}
