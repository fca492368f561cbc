/*
 * Verifies the player's current Minecraft session with a web backend and hands back a short-lived
 * one-time code to paste on a website. A chat command sets a pending flag, and commandTick later
 * opens the screen with verification starting on its own; otherwise the main button starts it.
 * verify works off the client thread: it requests a challenge, joins a server with that challenge
 * through the session service, then trades the ticket for a code, and each result is written back
 * to the screen fields through client.execute. Later presses copy the code until it expires, and
 * closing the screen clears it.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MinecraftProfileScreen extends class_437 {
/**
 * Only sets the flag and posts a chat line; the screen opens on the next commandTick, and 1 is
 * returned unconditionally.
 */
public static int openFromCommand() {
        pending = true;
        local("Verifying your Minecraft profile…");
        return 1;
    }

    /**
     * Clearing pending before opening means each openFromCommand call opens at most one screen,
     * however many ticks follow.
     */
    public static void commandTick() {
        if (pending) {
            pending = false;
            q0044.open(new MinecraftProfileScreen(null, true));
        }
    }

    private static void local(String message) {
        net.minecraft.class_310.method_1551().field_1705.method_1743().method_1812(
                Ui.ui("ThatAI · " + message)
        );
    }

public MinecraftProfileScreen(class_437 parent) {
        this(parent, false);
    }

    public MinecraftProfileScreen(class_437 parent, boolean verifyNow) {
        super(Ui.ui("Minecraft profile"));
        this.parent = parent;
        autoVerify = verifyNow;
    }

    @Override protected void method_25426() {
        // The panel width is capped at 410 with 12 pixels of margin per side, and the 272-pixel
        // panel is centered vertically but kept at least 10 from the top.
        width = Math.min(410, field_22789 - 24);
        x = (field_22789 - width) / 2;
        y = Math.max(10, (field_22790 - 272) / 2);
        method_37067();
        // With no code this button starts verification, with a live code it copies it, and with a
        // code past expires it clears the code so the next press verifies again; presses while
        // busy are ignored.
        method_37063(new ThatAiScreen.Control(x + 18, y + 132, width - 36, 28, () -> busy ? "Verifying…" : code.isEmpty() ? "Verify my Minecraft account" : "Copy one-time code", () -> {
            if (busy) return;
            if (code.isEmpty()) {
                verify();
            } else if (System.currentTimeMillis() < expires) {
                field_22787.field_1774.method_1455(code);
                status = "Copied. Paste only into the ThatAI website.";
            } else {
                code = "";
                status = "Code expired. Verify again.";
            }
        }));
        method_37063(new ThatAiScreen.Control(x + 18, y + 168, (width - 44) / 2, 25, () -> "Open private dashboard",
                () -> StarterModClient.openUrl("https://console-site.example/account")));
        method_37063(new ThatAiScreen.Control(x + 26 + (width - 44) / 2, y + 168, (width - 44) / 2, 25,
                () -> "Close", ScreenClose::closeAll));
        // started keeps automatic verification to the first layout; if method_25426 runs again on
        // the same screen, no second attempt starts.
        if (autoVerify && !started) {
            started = true;
            verify();
        }
    }

    private void verify() {
        // busy blocks overlapping attempts and is only cleared inside the client.execute
        // callbacks, so it stays set until the background work reports back.
        if (busy) return;

        busy = true;
        error = "";
        status = "Verifying your active Minecraft session…";

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // The session and session service are read here on the calling thread; the async task
        // below uses them from a pool thread.
        net.minecraft.class_320 session = client.method_1548();
        com.mojang.authlib.minecraft.MinecraftSessionService sessions =
                client.method_73361().comp_837();

        CompletableFuture.runAsync(() -> {
            try {
                JsonObject challengeRequest = new JsonObject();
                challengeRequest.addProperty("action", "challenge");
                challengeRequest.addProperty("username", session.method_1676());
                // The UUID is sent in its 32-character form with the dashes removed.
                challengeRequest.addProperty("uuid", session.method_44717().toString().replace("-", ""));
                JsonObject challenge = request(challengeRequest);
                String serverId = challenge.get("challenge").getAsString();
                String ticket = challenge.get("ticket").getAsString();
                // The challenge must be 40 lowercase hex characters and the ticket 43 base64url
                // characters; anything else fails with the generic connection message instead of
                // being used.
                if (!serverId.matches("[a-f0-9]{40}") || !ticket.matches("[A-Za-z0-9_-]{43}")) {
                    throw new Exception();
                }
                // Joining with the challenge as server id lets the backend confirm the session with the session service.
                try {
                    sessions.joinServer(
                            session.method_44717(),
                            session.method_1674(),
                            serverId
                    );
                } catch (Exception ignored) {
                    // Any join failure becomes an AccountFailure, so its fixed text, not the
                    // underlying exception, reaches the player.
                    throw new AccountFailure(
                            "Minecraft verification failed. Sign in again in your launcher, then retry."
                    );
                }

                JsonObject verifyRequest = new JsonObject();
                verifyRequest.addProperty("action", "verify");
                verifyRequest.addProperty("ticket", ticket);
                JsonObject response = request(verifyRequest);
                String value = response.get("code").getAsString();
                long expiresAt = response.get("expiresAt").getAsLong();
                // Only a 43-character base64url code is accepted; a malformed one is reported like
                // a network failure.
                if (!value.matches("[A-Za-z0-9_-]{43}")) {
                    throw new Exception();
                }
                // Fields are written on the client thread; the code goes to the clipboard at once
                // and is also posted as a styled chat line built with the code.
                client.execute(() -> {
                    busy = false;
                    code = value;
                    expires = expiresAt;
                    client.field_1774.method_1455(code);
                    status = "Code copied. Paste it on the website within five minutes.";
                    client.field_1705.method_1743().method_1812(
                            Ui.ui("ThatAI · Code ready — click to copy (expires in 5 minutes)")
                                    .method_27694(style -> style.method_30938(true)
                                            .method_10958(new net.minecraft.class_2558.class_10606(code)))
                    );
                });
            } catch (Exception exception) {
                client.execute(() -> {
                    busy = false;
                    // Only AccountFailure messages are shown as they are; any other exception,
                    // including JSON or format problems, shows the generic connection message,
                    // which is also echoed to chat through local.
                    error = exception instanceof AccountFailure failure
                            ? failure.getMessage()
                            : "Could not reach account verification. Check your connection and retry.";
                    status = "No account profile was connected.";
                    local(error);
                });
            }
        });
    }

    /**
     * Marks failures whose message is meant for the player, keeping them apart from transport and
     * parsing errors.
     */
    @Environment(EnvType.CLIENT)
    private static final class AccountFailure extends Exception {
        AccountFailure(String message) {
            super(message);
        }
    }

    private static JsonObject request(JsonObject body) throws Exception {
        // The endpoint can be replaced through the thatai.console system property; each call is a
        // JSON POST with a 20-second request timeout on top of the client's 10-second connect
        // timeout.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("thatai.console", "https://console-site.example/api/account")))
                .timeout(java.time.Duration.ofSeconds(20))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        // Any non-200 status becomes an AccountFailure; e.g. a 429 whose body has code
        // MINECRAFT_SESSION_NOT_FOUND ends with the session-proof message, because a recognised
        // body code overrides the status text.
        if (response.statusCode() != 200) {
            String message = switch (response.statusCode()) {
                case 403 -> "Minecraft session was not confirmed. Fully quit, sign in through your launcher, and launch again.";
                case 400, 409 -> "Verification expired. Run /ai sign in again.";
                case 429 -> "Too many attempts. Wait ten minutes, then retry.";
                case 502 -> "Minecraft verification service could not be reached. Try again shortly.";
                default -> "Account verification is temporarily unavailable (HTTP " + response.statusCode() + "). Retry from Connection.";
            };
            // A body that is not a JSON object, or that has no recognised code, keeps the
            // status-based message.
            try {
                JsonObject error = JsonParser.parseString(response.body()).getAsJsonObject();
                String code = error.has("code") ? error.get("code").getAsString() : "";
                if ("MINECRAFT_SESSION_UNAVAILABLE".equals(code)) {
                    message = "Minecraft session lookup is unavailable. Retry shortly; your ownership has not been checked.";
                } else if ("MINECRAFT_IDENTITY_MISMATCH".equals(code)) {
                    message = "Session and launcher profile differ. Fully quit and launch with the intended account.";
                } else if ("MINECRAFT_SESSION_NOT_FOUND".equals(code)) {
                    message = "Session proof was not found. Fully quit Minecraft, sign in in your launcher, and launch again.";
                }
            } catch (Exception ignored) {
            }
            throw new AccountFailure(message);
            }
        // A 200 body must be a JSON object; otherwise parsing throws, and verify shows the generic
        // message.
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    @Override public void method_25420(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        if (ModConfig.data.menuBlur && field_22787.field_1687 != null) method_57734(g);
    }

    @Override public void method_25394(net.minecraft.class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        Ui.surface(g, x, y, width, 272, 18);
        Ui.title(g, "Minecraft profile", x + 18, y + 18);
        String copy = "Verify your username and UUID, and include your current public IP in a private website profile. No login tokens leave Minecraft for ThatAI.";
        int cy = y + 44;
        for (net.minecraft.class_5481 line : Ui.lines(copy, width - 36)) {
            g.method_51430(field_22793, line, x + 18, cy, Ui.MUTED, false);
            cy += 13;
        }
        Ui.text(g, "Sign in on the website to protect your profile.", x + 18, y + 96, Ui.WHITE);
        Ui.text(g, "One use · five-minute code · 30-day profile", x + 18, y + 112, Ui.FAINT);
        super.method_25394(g, mouseX, mouseY, delta);
        cy = y + 204;
        // A non-empty error is drawn in place of status, in Ui.WHITE instead of Ui.MUTED.
        for (net.minecraft.class_5481 line : Ui.lines(error.isEmpty() ? status : error, width - 36)) {
            g.method_51430(field_22793, line, x + 18, cy, error.isEmpty() ? Ui.MUTED : Ui.WHITE, false);
            cy += 12;
        }
    }

    @Override public boolean method_25421() { return false; }

    @Override public void method_25419() {
        code = "";
        ScreenClose.closeAll();
    }

/**
 * Static, so the flag carries over from the command call to the next commandTick.
 */
private static boolean pending;

/**
 * Redirects are not followed, so a 3xx reply reaches the status switch and fails with the default
 * message.
 */
private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(java.time.Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NEVER).build();

    private final class_437 parent;
    private final boolean autoVerify;
    private boolean started;
    private int x;
    private int y;
    private int width;
    /**
     * Empty means no code yet; the main button's label and action branch on this.
     */
    private String code = "";
    private String status = "";
    private String error = "";
    private boolean busy;
    /**
     * Epoch milliseconds after which the copy action discards the code; 0 until a code arrives.
     */
    private long expires;
}
