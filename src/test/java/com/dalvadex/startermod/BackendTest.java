/*
 * Exercises the mod's backend features against a local Backend server started fresh for each test
 * on a free port. The features are the plan gate, game-code linking and recovery, the poll,
 * readable refusals, and the friend, notification, admin and attachment flows. Each test starts
 * with no active licence and no token. web() plays the website and the other account over raw HTTP
 * with an optional bearer. until() drains the client's queued tasks and ticks both polls between
 * checks. join() creates an account at the server by pairing a UUID, linking its code through
 * /site/link, and reading the bearer from the next poll.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.backend.Backend;

/** Issues 9 and 10: q0061's plan gate, game code and poll, and the friends path, against the backend stand-in. */
class BackendTest {
    /**
     * Dashless UUIDs for the two accounts the tests create at the server.
     */
    static final String STEVE = "00000000000040008000000000000001", ALEX = "0000000000004000800000000000000a";
    static final HttpClient WEB = HttpClient.newHttpClient();
    Backend backend; class_310 client;

    @BeforeEach void start() throws Exception {
        client = TestGame.boot(); backend = new Backend(0, "wss://127.0.0.1:9/calls").start();
        // Set for every test, because each new Backend gets its own port.
        System.setProperty("thatai.backend", "http://127.0.0.1:" + backend.port());
        // A normal licence is recorded, then switched off and the token cleared, so each test
        // begins unpaired and inactive.
        TestGame.licensed("normal"); TestGame.set("active", false); TestGame.set("token", "");
    }
    @AfterEach void stop() { backend.stop(); }

    @Test void planGateNeedsTheLicenceAndPlusForPaidFeatures() throws Exception {
        // With no active licence even Zoom is refused.
        assertFalse(q0061.allows("Zoom"));
        assertFalse(q0061.require("Freecam"));
        TestGame.licensed("normal");
        assertTrue(q0061.require("Zoom"));
        // A normal licence refuses DonutMode and posts a notice naming the feature and the plans
        // that unlock it.
        assertFalse(q0061.require("DonutMode"));
        assertEquals("DonutMode · Plus or Premium", read(NotificationCenter.class, "noticeMessage"));
        TestGame.licensed("plus");
        assertTrue(q0061.allows("DonutMode"));
    }

    // The link reaches q0044.activateFromConsole, whose licence server does not answer here: the licence stays off.
    @Test void gameCodeLinkedOnTheSiteReachesTheLicenceCheck() throws Exception {
        // pair returns 1 at once, and the code arrives later through the poll.
        assertEquals(1, q0061.pair());
        until(() -> !q0061.code.isEmpty());
        // The code is linked at /site/link, as the website would do it.
        web("/site/link", "code=" + q0061.code, "");
        until(() -> q0061.code.isEmpty());
        assertEquals("Account linked · if ThatAI does not open, run /ai recover.", q0061.status);
        until(() -> !q0044.busy() && q0044.status.equals(StarterModClient.lastError));
        assertFalse(q0044.active());
        // recover starts another check, which shows as busy at once.
        assertEquals(1, q0061.recover());
        assertTrue(q0044.busy());
        until(() -> !q0044.busy());
    }

    @Test void pollHandsPlanWebsiteCodeAndRemoteControlState() throws Exception {
        signIn();
        // The plan and a website sign-in request are set at the server before the next poll reads
        // them.
        web("/site/plan", "username=Steve&tier=plus&active=true", "");
        web("/site/signin", "username=Steve", "");
        q0061.toggle();
        until(() -> q0044.tier.equals("plus"));
        assertTrue(web("/", null, "").contains("remote control on"));
        // The code that open() holds is read reflectively and entered on the site's sign-in page.
        assertEquals(1, WebsiteVerification.open());
        assertTrue(web("/site/signin", "username=Steve&code=" + read(WebsiteVerification.class, "code"), "").contains("Signed in"));
        // enabled clears at once, while the site sees remote control off only after a later poll.
        q0061.disable();
        assertFalse(q0061.enabled);
        until(() -> web("/", null, "").contains("remote control off"));
    }

    @Test void sharingTurnedOffStaysOffWhileTheWebsiteConsentIsPolledAgain() throws Exception {
        signIn();
        web("/site/consent", "username=Steve&agreed=true", "");
        q0061.refreshSoon(); until(ActivitySharing::enabled);
        // Sharing is turned off locally after the website consent has turned it on.
        ActivitySharing.toggle();
        assertFalse(ActivitySharing.enabled());
        // The next poll's reply, recognised by the plan it brings, repeats the website's consent.
        web("/site/plan", "username=Steve&tier=plus&active=true", "");
        q0061.refreshSoon(); until(() -> q0044.tier.equals("plus"));
        // It stays off even though that poll repeated agreed=true.
        assertFalse(ActivitySharing.enabled());
    }

    @Test void backendRefusalsReachCallersAsReadableMessages() throws Exception {
        // Without a token this fails with the link message.
        assertEquals("Link your ThatAI account first.", assertThrows(Exception.class, () -> q0061.socialGet("")).getMessage());
        signIn();
        var request = new JsonObject(); request.addProperty("action", "request"); request.addProperty("username", "Nobody");
        // The server's refusal text reaches the caller as the exception message.
        assertEquals("No ThatAI player named Nobody.", assertThrows(Exception.class, () -> q0061.socialPost(request)).getMessage());
    }

    @Test void friendRequestAcceptedAndMessageSentInFriendsScreenReachTheOtherAccount() throws Exception {
        signIn(); String alex = join("Alex", ALEX);
        // Alex asks Steve for friendship through the raw API with Alex's bearer.
        web("/api/social", "{\"action\":\"request\",\"username\":\"Steve\"}", alex);
        client.method_1507(new FriendsScreen(null));
        press("Conversations");
        // The screen fills from replies run by the task pump, so each label is waited for before
        // it is pressed.
        until(() -> control("Accept Alex") != null);
        press("Accept Alex");
        press("Requests");
        until(() -> control("Alex") != null);
        press("Alex");
        type("Hi Alex");
        press("Send");
        until(() -> messages(alex).size() == 1);
        JsonObject view = social(alex), message = view.getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Steve", view.getAsJsonArray("friends").get(0).getAsJsonObject().get("username").getAsString());
        assertEquals("Hi Alex", message.get("body").getAsString());
        // Seen from Alex's side, Steve's message is not marked as his own.
        assertFalse(message.get("mine").getAsBoolean());
    }

    @Test void newMessageNotifiesOnceAndItsReadReceiptReachesTheSender() throws Exception {
        signIn(); String alex = befriendAlex();
        web("/api/social", "{\"action\":\"message\",\"username\":\"Steve\",\"message\":\"Ping 1\"}", alex);
        // This waits for both the local notification and the delivery time recorded at the server.
        until(() -> notification("Ping 1") != null && !messages(alex).get(0).getAsJsonObject().get("deliveredAt").isJsonNull());
        long revision = NotificationCenter.revision; int unread = NotificationCenter.unread;
        // Several more polls must run after the snapshot, giving a repeated notification the
        // chance to appear.
        until(() -> NotificationCenter.revision > revision + 2);
        assertEquals(1, NotificationCenter.inbox.asList().stream().filter(e -> e.getAsJsonObject().get("body").getAsString().equals("Ping 1")).count());
        // Reading the notification lowers unread by one, yet Alex's copy still has no readAt.
        NotificationCenter.read(notification("Ping 1"));
        assertEquals(unread - 1, NotificationCenter.unread);
        assertTrue(messages(alex).get(0).getAsJsonObject().get("readAt").isJsonNull());
        // receipt sends the read state for Steve's copy of the conversation, and its result
        // resolves true.
        assertTrue(NotificationCenter.receipt(q0061.socialGet("Alex").getAsJsonArray("messages"), true).get());
        assertFalse(messages(alex).get(0).getAsJsonObject().get("readAt").isJsonNull());
    }

    @Test void adminReplyRaisesPurchaseNotificationThatOpensTheConversation() throws Exception {
        signIn();
        // The site posts an admin reply on order A1 to Steve.
        web("/site/admin", "username=Steve&orderId=A1&message=Paid", "");
        until(() -> notification("Paid") != null);
        NotificationCenter.openNotification(null, notification("Paid"));
        assertInstanceOf(AdminConversationScreen.class, client.field_1755);
        type("When?");
        press("Send");
        // The site page shows Steve's reply labelled with its order.
        until(() -> web("/", null, "").contains("Steve → Admin (order A1): When?"));
        assertTrue(q0061.socialGet("").getAsJsonArray("purchaseInbox").isEmpty());
    }

    @Test void imageSharedThroughSharePageDownloadsBack() throws Exception {
        signIn(); String alex = befriendAlex();
        Path file = Files.createTempDirectory("share").resolve("shot.jpg");
        // A 3 by 2 image written as JPEG.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
        var draft = SharedFiles.read(file);
        client.method_1507(new SharePage(null, "Alex", draft));
        press("Send to Alex");
        // The share page closes once the send has finished.
        until(() -> client.field_1755 == null);
        JsonObject payload = messages(alex).get(0).getAsJsonObject().getAsJsonObject("payload");
        // The JPEG goes out as PNG named shot.png. Its bytes match draft.bytes(), so the draft
        // already holds the converted file.
        assertEquals("image/png", payload.get("mime").getAsString());
        JsonObject file2 = q0061.attachmentGet(payload.get("id").getAsString());
        assertEquals("shot.png", file2.get("name").getAsString());
        assertArrayEquals(draft.bytes(), Base64.getDecoder().decode(file2.get("data").getAsString()));
    }

    // ---- the game side: a tick runs queued client tasks and both polls, as StarterModClient's tick does
    void until(BooleanSupplier done) throws Exception {
        // Polls every 20 ms for up to 30,000 ms, and between checks drains client tasks and then
        // ticks q0061 and NotificationCenter.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            for (Runnable task; (task = client.tasks.poll()) != null; ) task.run();
            q0061.tick(); NotificationCenter.tick();
        }
    }
    ThatAiScreen.Control control(String label) {
        // Finds the first Control whose label text matches exactly, or null. Pressing a label that
        // is absent therefore throws a NullPointerException.
        return (ThatAiScreen.Control) client.field_1755.method_25396().stream().filter(c -> c instanceof ThatAiScreen.Control b && b.label.get().equals(label)).findFirst().orElse(null);
    }
    void press(String label) { control(label).method_25348(null, false); }
    /**
     * The text goes to the first Input on the screen.
     */
    void type(String text) { client.field_1755.method_25396().stream().filter(c -> c instanceof ThatAiScreen.Input).map(c -> (ThatAiScreen.Input) c).findFirst().orElseThrow().method_1852(text); }
    JsonObject notification(String body) {
        // Returns the first inbox entry with exactly this body, or null.
        for (JsonElement e : NotificationCenter.inbox) if (e.getAsJsonObject().get("body").getAsString().equals(body)) return e.getAsJsonObject();
        return null;
    }
    static Object read(Class<?> type, String name) throws Exception { Field f = type.getDeclaredField(name); f.setAccessible(true); return f.get(null); }

    // ---- accounts at the stand-in: linked through a game code, as the website does
    String join(String name, String uuid) throws Exception {
        // The pair reply gives a code and a pairing. After the code is linked, polling with that
        // pairing returns the link's bearer.
        JsonObject code = json(web("/api/game/pair", "{\"uuid\":\"" + uuid + "\",\"username\":\"" + name + "\"}", ""));
        web("/site/link", "code=" + code.get("code").getAsString(), "");
        return json(web("/api/game/poll", "{\"uuid\":\"" + uuid + "\",\"pairing\":\"" + code.get("pairing").getAsString() + "\"}", "")).getAsJsonObject("link").get("bearer").getAsString();
    }
    /**
     * Steve is linked at the server and his bearer becomes the mod's token, with a normal licence.
     */
    void signIn() throws Exception { String bearer = join("Steve", STEVE); TestGame.licensed("normal"); TestGame.set("token", bearer); }
    String befriendAlex() throws Exception {
        String alex = join("Alex", ALEX);
        web("/api/social", "{\"action\":\"request\",\"username\":\"Steve\"}", alex);
        var accept = new JsonObject(); accept.addProperty("action", "respond"); accept.addProperty("decision", "accept");
        // Steve's first incoming request is Alex's, and its id is what respond needs.
        accept.addProperty("request", q0061.socialGet("").getAsJsonArray("incoming").get(0).getAsJsonObject().get("id").getAsString());
        q0061.socialPost(accept); return alex;
    }
    JsonObject social(String bearer) { return json(web("/api/social?username=Steve", null, bearer)); }
    JsonArray messages(String bearer) { return social(bearer).getAsJsonArray("messages"); }
    static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }
    /**
     * A null body sends a GET and any other body a POST. An empty bearer sends no Authorization
     * header, and the body comes back whatever the status.
     */
    String web(String path, String body, String bearer) {
        try {
            var request = HttpRequest.newBuilder(URI.create(System.getProperty("thatai.backend") + path));
            if (!bearer.isEmpty()) request.header("Authorization", "Bearer " + bearer);
            if (body != null) request.POST(HttpRequest.BodyPublishers.ofString(body));
            return WEB.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
