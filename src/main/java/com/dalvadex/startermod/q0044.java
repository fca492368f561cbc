/*
 * Holds the client's account access state (a token, the profile it is bound to, an expiry, a tier
 * and a status message) and persists it as JSON in the loader's config directory. load() reads
 * that file once. submit() and activateFromConsole() obtain access by POSTing to the license
 * endpoint on a background thread, apply the reply on the client thread through execute, then call
 * activated() to show the requested screen. tick() rechecks the token every two minutes while
 * access holds, and when access is lost it runs lockFeatures() once. open(), prompt() and
 * exitPrompt() route screen requests through ConnectScreen, remembering both the wanted screen and
 * the one to return to.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT) public final class q0044 {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("thatai-license.json");
    /**
     * Shared by all three network calls; the 8-second connect timeout is separate from the 18- and
     * 12-second request timeouts set on each request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * Filled from the saved file or a server reply; submit() and activateFromConsole() store
     * profile in the stripped, lower-cased form that uuid() returns.
     */
    private static String token = "", profile = "";
    /**
     * expiresAt is epoch milliseconds, with 0 meaning no expiry; nextCheck is the earliest time
     * tick() will send another check.
     */
    private static long expiresAt, nextCheck;
    /**
     * busy rejects a second request while one is in flight; loaded is set before reading, so
     * load() runs at most once even when the file is missing or unreadable.
     */
    private static volatile boolean busy, loaded, active;
    /**
     * save() always writes this value as pinVersion, and load() counts a file as confirmed only
     * when its stored value is at least this, so raising it makes older files load as unconfirmed.
     */
    private static final int PIN_CONFIRM_VERSION = 1;
    /**
     * lockApplied keeps tick() from rerunning lockFeatures() on every tick while inactive; it is
     * cleared whenever access is granted or active() holds again.
     */
    private static boolean pinConfirmed, lockApplied;
    /**
     * requested is the screen to open after a successful connection; promptParent is the screen
     * that was showing before ConnectScreen, used by exitPrompt().
     */
    private static class_437 requested, promptParent;
    public static String tier = "normal", status = "Link your game on the dashboard.";
    /**
     * Strips hyphens and lower-cases the id, e.g. "AB-CD" becomes "abcd", so comparisons with the
     * stored profile ignore those differences.
     */
    private static String uuid() { return class_310.method_1551().method_1548().method_44717().toString().replace("-", "").toLowerCase(); }

    /* Access requires a token bound to the current player profile that has not passed its expiry
     * (an expiry of 0 means none). */
    public static boolean active() { return active && profile.equals(uuid()) && (expiresAt == 0 || expiresAt > System.currentTimeMillis()); }
    public static boolean busy() { return busy; }

    /** Stored token, or empty when it belongs to another player profile. */
    public static String deviceProof() { load(); return profile.equals(uuid()) ? token : ""; }
    /**
     * If anything fails (missing file, bad JSON, a missing token or uuid key), active becomes
     * false, while fields read before the failure keep their values.
     */
    public static void load() {
        if (loaded) return; loaded = true;
        try { var json = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            token = json.get("token").getAsString(); profile = json.get("uuid").getAsString();
            expiresAt = json.has("expiresAt") ? json.get("expiresAt").getAsLong() : 0; tier = json.has("tier") ? json.get("tier").getAsString() : "normal";
            pinConfirmed = json.has("pinVersion") && json.get("pinVersion").getAsInt() >= PIN_CONFIRM_VERSION;
            // Unlike active(), this also requires pinConfirmed, so a file without a current
            // pinVersion loads inactive.
            active = pinConfirmed && !token.isBlank() && profile.equals(uuid()) && (expiresAt == 0 || expiresAt > System.currentTimeMillis());
            // A confirmed file that has expired or belongs to another profile leaves status
            // unchanged.
            if (active) status = "Connected · checking membership…"; else if (!pinConfirmed) status = "Copy a game code to connect your account.";
        } catch (Exception e) { active = false; }
    }

    /**
     * Write errors become a status message instead of propagating, so callers continue with the
     * in-memory state.
     */
    private static void save() { try { var json = new JsonObject(); json.addProperty("token", token); json.addProperty("uuid", profile); json.addProperty("expiresAt", expiresAt); json.addProperty("tier", tier); json.addProperty("pinVersion", PIN_CONFIRM_VERSION); ModConfig.atomicWrite(FILE, json.toString()); } catch (Exception e) { status = "Could not save account access. Check your config folder permissions."; } }
    /**
     * ConnectScreen is never recorded as promptParent, so calling prompt while it is already
     * showing keeps the original screen to return to.
     */
    public static void prompt(class_437 screen) { load(); requested = screen; class_437 current = class_310.method_1551().field_1755; if (!(current instanceof ConnectScreen)) promptParent = current; class_310.method_1551().method_1507(new ConnectScreen()); }
    public static void exitPrompt() {
        // Both fields are cleared before switching screens, so a later activated() falls back to a
        // new ThatAiScreen.
        requested = null; class_437 parent = promptParent; promptParent = null;
        /* StarterMod menus (except HomeScreen) and the chat screen are not returned to;
         * in that case no screen is opened. */
        if (parent != null && parent.getClass().getName().startsWith("com.dalvadex.startermod.") && !(parent instanceof HomeScreen)) parent = null;
        if (parent instanceof class_408) parent = null;
        class_310.method_1551().method_1507(parent);
    }
    /**
     * When inactive, prompt() stores screen as requested, so activated() opens it once connecting
     * succeeds.
     */
    public static void open(class_437 screen) { load(); if (active()) { requested = null; class_310.method_1551().method_1507(screen); } else prompt(screen); }
    /**
     * Only sets the active flag; callers must store token, profile and tier first.
     */
    public static void activated() { active = true; var screen = requested; requested = null; promptParent = null; class_310.method_1551().method_1507(screen == null ? new ThatAiScreen(null) : screen); }

    public static void submit(String pin) {
        // A call made while busy gets the same message as a malformed PIN; only exactly twelve
        // digits pass.
        if (busy || pin == null || !pin.matches("\\d{12}")) { status = "Enter the 12-digit PIN shown when your ThatAI account was created."; return; }
        busy = true; status = "Verifying your account and membership…";
        // Profile and client are captured on the calling thread before the background task starts.
        var player = uuid(); var client = class_310.method_1551();
        CompletableFuture.runAsync(() -> {
            try {
                var body = new JsonObject(); body.addProperty("pin", pin); body.addProperty("uuid", player);
                var request = HttpRequest.newBuilder(URI.create("https://license.example/api/license")).timeout(Duration.ofSeconds(18))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
                var response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
                // The body is parsed before the status code is checked, so a non-JSON reply throws
                // and its message becomes the status.
                var json = JsonParser.parseString(response.body()).getAsJsonObject();
                if (response.statusCode() != 200 || !json.has("token")) throw new IllegalStateException(json.has("error") ? json.get("error").getAsString() : "ThatAI account could not be verified.");
                // Fields are changed only inside execute, on the client thread, not on the
                // background thread.
                client.execute(() -> {
                    token = json.get("token").getAsString(); profile = player; tier = json.get("tier").getAsString(); Ui.applyStyle();
                    expiresAt = json.has("expiresAt") && !json.get("expiresAt").isJsonNull() ? json.get("expiresAt").getAsLong() : 0;
                    // The next check is due two minutes later (120_000 ms). If the server reports
                    // inactive, nothing is saved and no screen changes.
                    active = json.get("active").getAsBoolean(); pinConfirmed = active; busy = false; nextCheck = System.currentTimeMillis() + 120_000; status = active ? "ThatAI " + tier + " connected." : "Your membership is inactive. Sign in at the ThatAI website.";
                    // lockApplied is cleared so that a later loss of access locks features again.
                    if (active) { lockApplied = false; save(); Ui.applyStyle(); activated(); }
                });
            } catch (Exception e) { client.execute(() -> { busy = false; status = e.getMessage() == null ? "Could not verify the PIN. Check your connection and retry." : e.getMessage(); }); }
        });
    }

    /** Connects the account from a bearer token handed over externally, after the server confirms it is active. */
    public static void activateFromConsole(String bearer, String player) {
        // Returns silently when busy, when the bearer is not exactly 43 letters, digits,
        // underscores or hyphens, or when player is not the current profile.
        load(); if (busy || bearer == null || !bearer.matches("[A-Za-z0-9_-]{43}") || !player.equals(uuid())) return;
        busy = true; status = "Account linked · opening ThatAI…";
        var client = class_310.method_1551();
        CompletableFuture.runAsync(() -> {
            try {
                var body = new JsonObject(); body.addProperty("uuid", player);
                var request = HttpRequest.newBuilder(URI.create("https://license.example/api/license")).timeout(Duration.ofSeconds(18))
                    .header("Authorization", "Bearer " + bearer).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
                var response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
                var json = JsonParser.parseString(response.body()).getAsJsonObject();
                // Success depends on the active flag being true; the reply needs no token because
                // the bearer itself is stored.
                if (response.statusCode() != 200 || !json.has("active") || !json.get("active").getAsBoolean())
                    throw new IllegalStateException(json.has("error") ? json.get("error").getAsString() : "Your account link is ready; reopen ThatAI to finish connecting.");
                client.execute(() -> {
                    token = bearer; profile = player; tier = json.get("tier").getAsString();
                    expiresAt = json.has("expiresAt") && !json.get("expiresAt").isJsonNull() ? json.get("expiresAt").getAsLong() : 0;
                    active = true; pinConfirmed = true; busy = false; nextCheck = System.currentTimeMillis() + 120_000; lockApplied = false;
                    status = "ThatAI " + tier + " connected."; save(); activated();
                    StarterModClient.notify("ThatAI · Account connected. Your menu is ready.", false);
                });
            } catch (Exception e) { client.execute(() -> { busy = false; status = e.getMessage() == null ? "Account linked. Open the ThatAI menu to finish connecting." : e.getMessage(); StarterModClient.notify(status, true); }); }
        });
    }

    /** Applies a plan received elsewhere for the same token, if it differs from the current one. */
    public static void syncPlan(String bearer, JsonObject plan) {
        // Applies only while active() holds and for the same token; any tier other than the three
        // listed names is ignored.
        if (!active() || !token.equals(bearer) || !plan.has("tier")) return;
        var nextTier = plan.get("tier").getAsString(); if (!List.of("normal", "plus", "premium").contains(nextTier)) return;
        var nextActive = plan.has("active") && plan.get("active").getAsBoolean();
        var nextExpires = plan.has("expiresAt") && !plan.get("expiresAt").isJsonNull() ? plan.get("expiresAt").getAsLong() : 0L;
        // An unchanged plan returns here, so nothing is switched off or saved.
        if (active == nextActive && tier.equals(nextTier) && expiresAt == nextExpires) return;
        // If nextActive is false, active() fails and the next tick() runs lockFeatures().
        active = nextActive; tier = nextTier; expiresAt = nextExpires;
        /* Turn off features the new plan no longer allows. */
        if (!q0061.allows("Freecam")) Freecam.set(false);
        if (!q0061.allows("Sword assist")) CombatAssist.setSword(false);
        if (!q0061.allows("X-ray")) XrayScanner.setXray(false);
        if (!q0061.allows("Air Place")) AirPlace.enabled = false;
        if (!q0061.allows("Teleport")) PlayerControls.teleportEnabled = false;
        // These modules are switched off through their entries in ModConfig.data.modules.
        for (var id : new String[] { "AutoTool", "Auto breach", "Reduced assistance" }) if (!q0061.allows(id)) ModConfig.data.modules.put(id, false);
        Ui.applyStyle(); save();
    }

    public static void tick() {
        load();
        // While access is missing, features are locked once and no check is sent.
        if (!active()) {
            if (!lockApplied) lockFeatures();
            return;
        }
        lockApplied = false;
        /* Turn off features the current plan no longer allows. */
        if (ModConfig.data.performanceMode && !q0061.allows("Performance")) PerformanceToggle.toggle();
        if (CombatAssist.swordAssist && !q0061.allows("Sword assist")) CombatAssist.setSword(false);
        if (TaskRunner.enabled && !q0061.allows("Player control")) { TaskRunner.enabled = false; TaskRunner.emergencyStop(); }
        // Example: a check sent at time t sets nextCheck to t + 120000; a network failure moves it
        // to 30 seconds after the failure.
        if (!active || token.isBlank() || busy || System.currentTimeMillis() < nextCheck) return;
        if (!profile.equals(uuid())) { active = false; status = "This ThatAI account is linked to another Minecraft profile."; return; }
        // busy and nextCheck are set before sending, so later ticks skip until the reply arrives.
        busy = true; nextCheck = System.currentTimeMillis() + 120_000; var client = class_310.method_1551();
        CompletableFuture.runAsync(() -> {
            try {
                var body = new JsonObject(); body.addProperty("uuid", profile);
                var request = HttpRequest.newBuilder(URI.create("https://license.example/api/license")).timeout(Duration.ofSeconds(12))
                    .header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
                var response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
                var json = JsonParser.parseString(response.body()).getAsJsonObject();
                // A reply with active true refreshes tier and expiry and saves them. Any other
                // reply clears active and, if one of this mod's screens is showing, prompts from
                // it.
                client.execute(() -> { busy = false; if (response.statusCode() == 200 && json.has("active") && json.get("active").getAsBoolean()) { tier = json.get("tier").getAsString(); expiresAt = json.has("expiresAt") && !json.get("expiresAt").isJsonNull() ? json.get("expiresAt").getAsLong() : 0; save(); } else { active = false; status = "Your account needs to reconnect. Open ThatAI to copy a game code."; var current = class_310.method_1551().field_1755; if (current != null && current.getClass().getName().startsWith("com.dalvadex.startermod.")) prompt(current); } });
            } catch (Exception e) { client.execute(() -> { busy = false; nextCheck = System.currentTimeMillis() + 30_000; }); }
        });
    }

    /**
     * Performance, music and HUD toggles run only when currently on, because they flip state.
     * Every module flag is then set false and the config is saved.
     */
    private static void lockFeatures() {
        lockApplied = true; q0061.disable(); TaskRunner.emergencyStop(); AutoMiner.reset(); CombatAssist.stop(); XrayScanner.setXray(false); AirPlace.enabled = false; AiVoice.stop("Enter your ThatAI PIN to use voice.");
        if (ModConfig.data.performanceMode) PerformanceToggle.toggle(); if (ModConfig.data.musicEnabled) AmbientMusic.toggle(); for (var hud : Modules.HUD) if (Modules.on(hud)) Modules.toggle(hud); for (var e : ModConfig.data.modules.entrySet()) e.setValue(false); ModConfig.save();
    }
}
