// Stands in for the ThatAI companion API that StarterModClient.API_BASE names (point the game at it with
// -Dthatai.api=http://127.0.0.1:<port>): connect codes and the tokens they redeem to, with provider, expiry and a
// request count per token; model lists; account-linked connections by the licence's device proof; /api/chat as an
// NDJSON stream. It is no language model: the reply echoes the last user message, and a message "act <tool> <value>"
// comes back as that one action. It cannot recognise speech: /api/transcribe answers with the recording's length and loudness.
// The website's side is two routes: POST /site/code?provider=openai|claude|gemini makes a connect code,
// POST /site/link?proof=<device proof>&provider=... links a ThatAI account's device to a provider. State is in memory.
package standin.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Pattern;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class CompanionApi {
    static final class Fail extends RuntimeException { final int code; Fail(int code, String message) { super(message); this.code = code; } }
    record Code(String provider, int tokenLength, long expiresAt) {}
    static final class Pairing { String provider; long expiresAt; int used; }
    static final class Link { String provider, token; long revision; }
    record Stream(List<JsonObject> events) {}

    static final int REQUESTS = 100;
    static final long CODE_LIFE = 600_000, TOKEN_LIFE = 30L * 86_400_000;
    static final Map<String, String[][]> MODELS = Map.of(
            "openai", new String[][]{{"gpt-5-mini", "GPT-5 Mini"}, {"gpt-5", "GPT-5"}},
            "claude", new String[][]{{"claude-sonnet-4-5", "Claude Sonnet 4.5"}, {"claude-haiku-4-5", "Claude Haiku 4.5"}},
            "gemini", new String[][]{{"gemini-2.5-flash", "Gemini Flash"}, {"gemini-2.5-pro", "Gemini Pro"}});
    private static final Pattern ACT = Pattern.compile("act (\\S+)(?: (.*))?", Pattern.DOTALL);
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Pairing> tokens = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>(); // by device proof
    private final HttpServer server;

    public CompanionApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }
    public CompanionApi start() { server.start(); return this; }
    public void stop() { server.stop(0); }
    public int port() { return server.getAddress().getPort(); }

    /** A single-use connect code, as the website makes one; tokenLength below 40 lets a try see the client refuse a short token. */
    public synchronized String code(String provider, int tokenLength) {
        if (!MODELS.containsKey(provider)) throw new Fail(400, "Unknown provider " + provider + ".");
        String code; do code = token(8).toUpperCase(Locale.ROOT); while (codes.containsKey(code));
        codes.put(code, new Code(provider, tokenLength, System.currentTimeMillis() + CODE_LIFE));
        return code;
    }

    public static void main(String[] args) throws Exception {
        var api = new CompanionApi(args.length > 0 ? Integer.parseInt(args[0]) : 8770).start();
        System.out.println("ThatAI companion API stand-in on http://127.0.0.1:" + api.port() + " · connect code " + api.code("openai", 48));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200; Object reply;
        try { synchronized (this) { reply = route(ex); } }
        catch (Fail f) { code = f.code; reply = error(f.getMessage()); }
        catch (RuntimeException e) { code = 400; reply = error("Bad request: " + e.getMessage()); }
        if (reply instanceof Stream stream) {
            // Streamed line by line, as the service sends deltas while the model writes.
            ex.getResponseHeaders().set("Content-Type", "application/x-ndjson"); ex.sendResponseHeaders(200, 0);
            try (var out = ex.getResponseBody()) { for (var event : stream.events()) { out.write((event + "\n").getBytes(StandardCharsets.UTF_8)); out.flush(); } }
            return;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json"); ex.sendResponseHeaders(code, bytes.length);
        try (var out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Object route(HttpExchange ex) throws IOException {
        String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), bearer = bearer(ex);
        byte[] body = ex.getRequestBody().readAllBytes();
        var query = query(ex.getRequestURI().getRawQuery());
        switch (key) {
            case "POST /site/code" -> { var o = new JsonObject(); o.addProperty("code", code(query.getOrDefault("provider", "openai"), Integer.parseInt(query.getOrDefault("tokenLength", "48")))); o.addProperty("expiresInSeconds", CODE_LIFE / 1000); return o; }
            case "POST /site/link" -> { return link(need(query, "proof"), query.getOrDefault("provider", "openai")); }
            case "POST /api/connect" -> { return connect(json(body)); }
            case "POST /api/provider-link" -> { return providerLink(bearer, json(body)); }
        }
        Pairing p = pairing(bearer);
        return switch (key) {
            case "GET /api/models" -> models(p);
            case "GET /api/status" -> { var o = new JsonObject(); o.addProperty("provider", p.provider); o.addProperty("expiresAt", p.expiresAt); o.addProperty("requestsRemaining", REQUESTS - p.used); yield o; }
            case "POST /api/chat" -> chat(p, json(body));
            case "DELETE /api/disconnect" -> { tokens.remove(bearer); links.values().removeIf(l -> bearer.equals(l.token)); var o = new JsonObject(); o.addProperty("revoked", true); yield o; }
            case "POST /api/transcribe" -> transcribe(body);
            default -> throw new Fail(404, "Not found: " + key);
        };
    }

    private JsonObject connect(JsonObject in) {
        if (!in.has("code")) throw new Fail(400, "Enter the code from the website.");
        Code c = codes.remove(in.get("code").getAsString().trim().toUpperCase(Locale.ROOT));
        if (c == null || c.expiresAt() < System.currentTimeMillis()) throw new Fail(404, "Unknown or expired code. Create a fresh code on the website.");
        return issued(issue(c.provider(), c.tokenLength()));
    }

    private JsonObject link(String proof, String provider) {
        if (!MODELS.containsKey(provider)) throw new Fail(400, "Unknown provider " + provider + ".");
        var l = new Link(); l.provider = provider;
        var old = links.put(proof, l); if (old != null && old.token != null) tokens.remove(old.token); // a new key replaces the old connection
        var o = new JsonObject(); o.addProperty("linked", provider); return o;
    }

    // The linked account's connection: the same token while it lives, a new one (next revision) once it expired.
    private JsonObject providerLink(String proof, JsonObject in) {
        if (proof.isBlank()) throw new Fail(401, "Sign in to ThatAI first.");
        Link l = links.get(proof);
        if (l == null) throw new Fail(403, "No AI provider is linked to this ThatAI account. Link one on the website.");
        if (in.has("ack")) {
            long ack = in.get("ack").getAsLong();
            if (ack < 1 || ack > l.revision) throw new Fail(400, "Unknown revision " + ack + ".");
            var o = new JsonObject(); o.addProperty("ack", ack); return o;
        }
        if (l.token == null || live(l.token) == null) { l.token = issue(l.provider, 48); l.revision++; }
        var o = issued(l.token); o.addProperty("revision", l.revision); return o;
    }

    private JsonObject models(Pairing p) {
        var list = new JsonArray();
        for (var m : MODELS.get(p.provider)) { var o = new JsonObject(); o.addProperty("id", m[0]); o.addProperty("label", m[1]); list.add(o); }
        var o = new JsonObject(); o.add("models", list); o.addProperty("provider", p.provider); return o;
    }

    private Stream chat(Pairing p, JsonObject in) {
        if (p.used >= REQUESTS) throw new Fail(429, "This pairing has used all of its " + REQUESTS + " requests. Create a fresh code on the website.");
        String model = in.has("model") && !in.get("model").isJsonNull() ? in.get("model").getAsString() : "";
        if (!model.isEmpty() && Arrays.stream(MODELS.get(p.provider)).noneMatch(m -> m[0].equals(model)))
            throw new Fail(400, "The model " + model + " is not offered for this key.");
        String last = null; int chars = 0;
        for (var m : in.getAsJsonArray("messages")) {
            var message = m.getAsJsonObject(); String text = message.get("content").getAsString(); chars += text.length();
            if ("user".equals(message.get("role").getAsString())) last = text;
        }
        if (last == null) throw new Fail(400, "The conversation has no user message.");
        p.used++;
        var actions = new JsonArray(); var act = ACT.matcher(last.trim());
        if (act.matches()) { var a = new JsonObject(); a.addProperty("tool", act.group(1)); a.addProperty("value", act.group(2) == null ? "" : act.group(2)); actions.add(a); }
        var answer = new JsonObject(); answer.addProperty("reply", "You said: " + last); answer.add("actions", actions);
        String text = answer.toString(); List<JsonObject> events = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 24) { var d = new JsonObject(); d.addProperty("delta", text.substring(i, Math.min(text.length(), i + 24))); events.add(d); }
        var usage = new JsonObject(); usage.addProperty("inputTokens", (chars + 3) / 4); usage.addProperty("outputTokens", (text.length() + 3) / 4);
        var done = new JsonObject(); done.addProperty("done", true); done.add("usage", usage); events.add(done);
        return new Stream(events);
    }

    /** It is no speech recognizer: the text says how long and how loud the recording was. */
    private JsonObject transcribe(byte[] wav) throws IOException {
        try (var audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav))) {
            var f = audio.getFormat(); byte[] pcm = audio.readAllBytes(); double sum = 0; int n = 0;
            if (f.getSampleSizeInBits() == 16) for (int i = 0; i + 1 < pcm.length; i += 2, n++) {
                int v = f.isBigEndian() ? (pcm[i] << 8) | (pcm[i + 1] & 0xff) : (pcm[i + 1] << 8) | (pcm[i] & 0xff); sum += (double) v * v; }
            var o = new JsonObject();
            o.addProperty("text", String.format(Locale.ROOT, "I said something for %.1f seconds at loudness %.3f",
                    pcm.length / (double) f.getFrameSize() / f.getFrameRate(), n == 0 ? 0 : Math.sqrt(sum / n) / 32768));
            return o;
        } catch (UnsupportedAudioFileException e) { throw new Fail(400, "Send the recording as audio/wav."); }
    }

    private String issue(String provider, int length) {
        var p = new Pairing(); p.provider = provider; p.expiresAt = System.currentTimeMillis() + TOKEN_LIFE;
        String t; do t = token(length); while (tokens.containsKey(t));
        tokens.put(t, p); return t;
    }
    private JsonObject issued(String token) {
        var p = tokens.get(token); var o = new JsonObject();
        o.addProperty("token", token); o.addProperty("provider", p.provider); o.addProperty("expiresAt", p.expiresAt); return o;
    }
    private Pairing live(String token) {
        var p = tokens.get(token);
        if (p != null && p.expiresAt < System.currentTimeMillis()) { tokens.remove(token); return null; }
        return p;
    }
    private Pairing pairing(String token) {
        var p = live(token);
        if (p == null) throw new Fail(401, "This connection is no longer valid. Pair again.");
        return p;
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }
    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (var pair : raw.split("&")) { int i = pair.indexOf('='); if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8)); }
        return map;
    }
    private static String need(Map<String, String> in, String key) {
        var value = in.get(key); if (value == null || value.isBlank()) throw new Fail(400, "Missing " + key + "."); return value;
    }
    private static String token(int length) {
        var bytes = new byte[(length + 1) / 2]; RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes).substring(0, length);
    }
    private static JsonObject error(String message) { var o = new JsonObject(); o.addProperty("error", message); return o; }
}
