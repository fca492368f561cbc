package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/** ThatAI backend client: the plan gate over the licence (q0044), the game code that links this game on the website,
 *  the poll that hands over what the website sends, and the social, file, activity, call and quota calls. */
@Environment(EnvType.CLIENT) public final class q0061 {
    /* What q0044.syncPlan and q0044.tick switch off when the plan changes, plus Air Place, Freecam and DonutMode,
     * which the code labels as Plus. Everything else needs only an active licence. */
    private static final Set<String> PLUS = Set.of("Freecam", "Sword assist", "X-ray", "Air Place", "Teleport", "AutoTool",
        "Auto breach", "Reduced assistance", "Performance", "Player control", "DonutMode");
    public static boolean enabled;
    public static String status = "Console off", code = "";
    private static String pairing = "", pairedPlayer = "";
    private static String[] link;
    private static boolean creating, polling;
    private static long next;

    public static boolean allows(String feature) { return q0044.active() && (!PLUS.contains(feature) || !"normal".equals(q0044.tier)); }
    public static String rankHint(String feature) { return PLUS.contains(feature) ? "Plus or Premium" : "Link your ThatAI account"; }
    public static boolean require(String feature) {
        if (allows(feature)) return true;
        NotificationCenter.notice("Not available", feature + " · " + rankHint(feature)); return false;
    }

    private static String player() { return class_310.method_1551().method_1548().method_44717().toString().replace("-", ""); }
    public static boolean pairingBusy() { return creating; }

    /** Asks the backend for a game code and copies it; the poll then waits for the website to link it. */
    public static int pair() {
        if (creating) return 0;
        creating = true; status = "Creating game code…"; var client = class_310.method_1551(); var player = player();
        var body = new JsonObject(); body.addProperty("uuid", player); body.addProperty("username", client.method_1548().method_1676());
        CompletableFuture.runAsync(() -> {
            try { var reply = call("POST", "/api/game/pair", body, "");
                client.execute(() -> { creating = false; if (!player.equals(player())) return;
                    code = reply.get("code").getAsString(); pairing = reply.get("pairing").getAsString(); pairedPlayer = player; next = 0;
                    client.field_1774.method_1455(code); status = "Game code " + code + " · paste it on your dashboard.";
                    StarterModClient.notify("Game code " + code + " copied. Paste it on your dashboard.", false); });
            } catch (Exception e) { client.execute(() -> { creating = false; status = e.getMessage() == null ? "Could not create a game code. Retry." : e.getMessage(); StarterModClient.notify(status, true); }); }
        });
        return 1;
    }

    /** Retries finishing a link the poll already delivered, e.g. after the licence check could not be reached. */
    public static int recover() {
        if (link == null || !link[1].equals(player())) { StarterModClient.notify("No account link to recover. Run /ai console for a game code.", true); return 0; }
        if (q0044.active()) { StarterModClient.notify("ThatAI is already connected.", false); return 0; }
        q0044.activateFromConsole(link[0], link[1]); return 1;
    }

    public static void toggle() { enabled = !enabled; status = enabled ? "Remote control on · F8 disconnects it" : "Console off"; next = 0; }
    public static void disable() { if (enabled) next = 0; enabled = false; status = "Console off"; }
    public static void refreshSoon() { next = 0; }

    /* Polls every 2 s while a game code waits for its link, otherwise every 10 s while licensed; the backend learns
     * whether remote control is on from each poll. */
    public static void tick() {
        var player = player();
        if (!pairing.isEmpty() && !pairedPlayer.equals(player)) { pairing = ""; code = ""; }
        String bearer = q0044.active() ? q0044.deviceProof() : "", waiting = pairing;
        long now = System.currentTimeMillis();
        if (polling || now < next || (bearer.isEmpty() && waiting.isEmpty())) return;
        polling = true; next = now + (waiting.isEmpty() ? 10_000 : 2_000); var client = class_310.method_1551();
        var body = new JsonObject(); body.addProperty("uuid", player); body.addProperty("console", enabled); if (!waiting.isEmpty()) body.addProperty("pairing", waiting);
        CompletableFuture.runAsync(() -> {
            try { var reply = call("POST", "/api/game/poll", body, bearer); client.execute(() -> { polling = false; if (player.equals(player())) deliver(reply, bearer, waiting); }); }
            catch (Exception e) { client.execute(() -> { polling = false; if (!waiting.isEmpty() && waiting.equals(pairing) && e.getMessage() != null) status = e.getMessage(); }); }
        });
    }

    private static void deliver(JsonObject reply, String bearer, String waiting) {
        if (!waiting.isEmpty() && waiting.equals(pairing) && (reply.has("link") || reply.has("expired"))) {
            pairing = ""; code = "";
            if (reply.has("expired")) status = "Game code expired · create a new one.";
            else { var l = reply.getAsJsonObject("link"); link = new String[] { l.get("bearer").getAsString(), l.get("player").getAsString() };
                if (q0044.active()) status = "Console linked to your account.";
                else { status = "Account linked · if ThatAI does not open, run /ai recover."; q0044.activateFromConsole(link[0], link[1]); } }
        }
        if (bearer.isEmpty()) return;
        if (reply.has("plan")) q0044.syncPlan(bearer, reply.getAsJsonObject("plan"));
        if (reply.has("verification")) WebsiteVerification.receive(reply.getAsJsonObject("verification"));
        if (reply.has("activitySharing")) ActivitySharing.syncAgreement(reply.get("activitySharing").getAsBoolean());
    }

    public static JsonObject socialGet(String username) throws Exception { return call("GET", "/api/social?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8), null, q0044.deviceProof()); }
    public static JsonObject socialPost(JsonObject body) throws Exception { return call("POST", "/api/social", body, q0044.deviceProof()); }
    public static JsonObject attachmentGet(String id) throws Exception { return call("GET", "/api/attachments/" + URLEncoder.encode(id, StandardCharsets.UTF_8), null, q0044.deviceProof()); }
    public static JsonObject attachmentPost(JsonObject body) throws Exception { return call("POST", "/api/attachments", body, q0044.deviceProof()); }
    public static JsonObject activityPost(JsonObject body) throws Exception { return call("POST", "/api/activity", body, q0044.deviceProof()); }
    public static JsonObject callTicket() throws Exception { return call("POST", "/api/calls/ticket", new JsonObject(), q0044.deviceProof()); }
    /** Counts one ChatGPT-mode ask against the plan; throws with the backend's message once the limit is reached. */
    public static JsonObject quota() throws Exception { return call("POST", "/api/quota", new JsonObject(), q0044.deviceProof()); }

    /* Callers show the exception text as it is, so every failure carries a readable message. The bearer is the
     * licence's device proof, as /api/provider-link uses it. */
    private static JsonObject call(String method, String path, JsonObject body, String bearer) throws Exception {
        var builder = HttpRequest.newBuilder(URI.create(System.getProperty("thatai.backend", "https://console-site.example") + path)).timeout(Duration.ofSeconds(20))
            .header("Content-Type", "application/json").header("Accept", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));
        if (!bearer.isEmpty()) builder.header("Authorization", "Bearer " + bearer);
        HttpResponse<String> response;
        try { response = StarterModClient.HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)); }
        catch (IOException e) { throw new Exception("ThatAI is unreachable. Check your connection and retry."); }
        var json = StarterModClient.parse(response.body());
        if (response.statusCode() / 100 != 2) throw new Exception(json.has("error") && json.get("error").isJsonPrimitive() ? json.get("error").getAsString() : "ThatAI request failed (HTTP " + response.statusCode() + ").");
        return json;
    }
}
