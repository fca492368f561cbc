/*
 * Keeps a client-side notification inbox. tick polls a social endpoint, merges friend requests,
 * purchase items and chats into a saved per-account history, queues banner popups and posts
 * delivery receipts. All state is static and shared. When the identity key (account plus
 * q0044.active()) changes, tick resets everything and bumps generation, so callbacks from the
 * older identity are dropped. Polling runs in a background future, but its results are applied
 * through client.execute. History writes go to one daemon thread, so they happen in the order they
 * were submitted. draw shows either a short notice or the current banner, and bell draws the
 * unread badge.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class NotificationCenter {
    private static String noticeHeading = "Success", noticeMessage = "";
    private static long noticeUntil;
    /**
     * Incremented by every rebuildInbox, so callers can compare it with a stored value to tell
     * whether the inbox changed.
     */
    public static long revision;

    public static void success(String message) {notice("Success", message);}

    /**
     * Replaces any pending notice and lasts five seconds; while it is active, draw shows it
     * instead of a message banner.
     */
    public static void notice(String heading, String message) {
        noticeHeading = heading;
        noticeMessage = message;
        noticeUntil = System.currentTimeMillis() + 5_000;
    }

    /**
     * A single worker runs history writes one after another; being a daemon thread, it does not
     * keep the JVM alive on exit.
     */
    private static final ExecutorService STORAGE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThatAI notification storage");
        t.setDaemon(true);
        return t;
    });

    public static JsonArray inbox = new JsonArray(); public static int unread; public static String status = "Connecting…";
    private static String identity = "", friendKey = "";
    /**
     * next is the earliest time of the next poll, until is when the current banner expires, and
     * busy keeps a single poll in flight; generation changes with each identity reset.
     */
    private static long next, generation, until; private static boolean busy;
    /**
     * seen holds ids already considered for banners; delivered holds ids already sent as delivered
     * receipts.
     */
    private static int failures; private static final Set<String> seen = new HashSet<>(), delivered = new HashSet<>();
    private static final ArrayDeque<JsonObject> banners = new ArrayDeque<>(); private static JsonObject banner;
    private static NotificationHistory history = new NotificationHistory("{}"); private static Path historyFile;
    /**
     * Returns "" for a missing or JSON-null key, so callers compare strings without null checks.
     */
    public static String str(JsonObject o,String k){return o.has(k)&&!o.get(k).isJsonNull()?o.get(k).getAsString():"";}

    private static void loadHistory() {
        // One history file per account; if reading or parsing fails, including when the file does
        // not exist yet, an empty history "{}" is used.
        historyFile = ModConfig.DIRECTORY.resolve("notifications-" + class_310.method_1551().method_1548().method_44717() + ".json");
        try { history = new NotificationHistory(Files.readString(historyFile)); }
        catch (Exception ignored) { history = new NotificationHistory("{}"); }
        rebuildInbox();
    }
    private static void saveHistory() {
        // Path and JSON are captured on the calling thread, so the background write uses this
        // snapshot even if history or historyFile are replaced before it runs.
        Path path = historyFile; String json = history.serialize();
        STORAGE.execute(() -> {
            try { ModConfig.atomicWrite(path, json); }
            catch (Exception ignored) { StarterModClient.LOGGER.warn("Could not save notification history"); }
        });
    }
    private static void rebuildInbox() {inbox = history.inbox(); unread = history.unread(); revision++;}
    public static boolean isRead(JsonObject item){return NotificationHistory.isRead(item);}
    public static void read(JsonObject item) {history.read(item); saveHistory(); rebuildInbox();}
    public static void delete(JsonObject item) {history.delete(item); saveHistory(); rebuildInbox();}
    /**
     * Setting next to 0 makes the next tick poll at once, unless a poll is busy or q0044 is
     * inactive.
     */
    public static void refreshSoon() {next = 0;}

    // Polls the social inbox; resets all state when the account or session changes and backs off on failures.
    public static void tick() {
        class_310 client = class_310.method_1551(); String key = client.method_1548().method_44717() + ":" + q0044.active();
        long now = System.currentTimeMillis();
        // On identity change, seen is seeded from the loaded inbox so items already in history do
        // not pop banners again.
        if (!key.equals(identity)) {identity = key;generation++;loadHistory();seen.clear();for(JsonElement e:inbox)seen.add(str(e.getAsJsonObject(),"id"));delivered.clear();banners.clear();banner=null;busy=false;next=0;friendKey="";status="Connecting…";failures=0;}
        // Banners rotate one at a time: each shows for 4.5 seconds before the next queued one is
        // taken.
        if (now > until && !banners.isEmpty()) {banner=banners.removeFirst();until=now+4500;}
        if (!q0044.active() || busy || now < next) return;
        // next is set before the request, 15 s when live updates are on and 1 s otherwise;
        // versionHolder lets the callbacks detect a reset that happened in between.
        busy=true; final long versionHolder=generation; next=now+(VoiceCalls.liveUpdates()?15000:1000);
        String focused=client.field_1755 instanceof FriendsScreen s?s.selectedUser():"";
        CompletableFuture.runAsync(()->{try{JsonObject data=q0061.socialGet(focused);client.execute(()->{if(versionHolder!=generation)return;busy=false;failures=0;status="";
                // Even a successful poll waits at least 150 ms before the next one; a response
                // without "inbox" clears busy but changes nothing else.
                next=Math.max(next, System.currentTimeMillis()+150);if(!data.has("inbox"))return;if(data.has("profile"))VoiceCalls.presence=str(data.getAsJsonObject("profile"),"presence");
                JsonArray chats=data.getAsJsonArray("inbox"); JsonArray merged=new JsonArray();
                // The request id joins id and created_at, so a request sent again later gets a new
                // id and is treated as new.
                for (JsonElement e:data.getAsJsonArray("incoming")) {JsonObject r=e.getAsJsonObject();JsonObject item=new JsonObject();item.addProperty("id","request:"+str(r,"id")+":"+str(r,"created_at"));item.addProperty("username",str(r,"minecraft_username"));item.addProperty("body","Friend request · Accept or decline");item.addProperty("kind","request");merged.add(item);}
                if (data.has("purchaseInbox")) for(JsonElement e:data.getAsJsonArray("purchaseInbox")){JsonObject c=e.getAsJsonObject().deepCopy();c.addProperty("id","purchase:"+str(c,"id"));c.addProperty("username","Admin");c.addProperty("kind","purchase");merged.add(c);}
                // Items are added to history in reverse order, and history is saved only when add
                // reports a change. A banner is queued for each newly seen id unless that chat is
                // open on FriendsScreen; requests always get a banner, and the queue is capped at
                // 30. Past 4000 entries, seen is rebuilt from the inbox. friendKey joins usernames
                // with ";", so contacts refresh only when the friend list changes.
                for(JsonElement e:chats)merged.add(e);boolean changed=false;for(int i=merged.size()-1;i>=0;i--){if(history.add(merged.get(i).getAsJsonObject()))changed=true;}if(changed)saveHistory();rebuildInbox();boolean incoming=false;for(JsonElement e:inbox){JsonObject m=e.getAsJsonObject();if(seen.add(str(m,"id"))&&ModConfig.data.messageNotifications&&!(client.field_1755 instanceof FriendsScreen s&&s.viewing(str(m,"username"))&&!str(m,"kind").equals("request"))){if(banners.size()<30)banners.addLast(m);incoming=true;}}if(seen.size()>4000){seen.clear();for(JsonElement e:inbox)seen.add(str(e.getAsJsonObject(),"id"));}receipt(chats,false);StringBuilder people=new StringBuilder();for(JsonElement e:data.getAsJsonArray("friends"))people.append(str(e.getAsJsonObject(),"username")).append(";");String keyNow=people.toString();if(!keyNow.equals(friendKey)){friendKey=keyNow;VoiceCalls.refreshContacts();}
                // Failure backoff: 1000 << min(failures, 4), capped at 15000; failures 1, 2 and 3
                // give 2, 4 and 8 s, and 4 or more gives 16 s capped to 15 s.
                if(client.field_1755 instanceof FriendsScreen s&&s.selectedUser().equals(focused))s.snapshot(data);if(incoming&&ModConfig.data.messageSounds)client.method_1483().method_4873(class_1109.method_4757(class_3417.field_14725.comp_349(),1.25f,.45f));});}catch(Exception ignored){client.execute(()->{if(versionHolder==generation){busy=false;failures++;next=System.currentTimeMillis()+Math.min(15000L,1000L<<Math.min(failures,4));status="Notifications unavailable · retrying";if(client.field_1755 instanceof FriendsScreen s)s.connectionError(status);}});}});
    }

    /**
     * Skips the user's own messages and sends at most 30 ids. Delivered receipts go once per id,
     * while read receipts (opened) send again. It completes with true at once when there is
     * nothing to send. On a failed post the ids leave delivered so a later call retries them;
     * after a read receipt, next = 0 forces a fresh poll.
     */
    public static CompletableFuture<Boolean> receipt(JsonArray chats, boolean opened) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : chats) {
            JsonObject message = e.getAsJsonObject();
            if (message.has("mine") && message.get("mine").getAsBoolean()) continue;
            String id = str(message, "id");
            if (!id.isEmpty() && ids.size() < 30 && (opened || !delivered.contains(id))) {ids.add(id);delivered.add(id);}
        }
        if (ids.isEmpty()) return CompletableFuture.completedFuture(true);
        JsonObject body = new JsonObject(); body.addProperty("action","receipt"); body.addProperty("read",opened); body.add("ids",ids);
        String capture = identity;
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (!capture.equals(identity)) return false;
                q0061.socialPost(body); if (opened) class_310.method_1551().execute(() -> {if(capture.equals(identity))next=0;}); return true;
            } catch (Exception ignored) { class_310.method_1551().execute(() -> {if(capture.equals(identity))for(JsonElement e:ids)delivered.remove(e.getAsString());}); return false; }
        });
    }

    /**
     * Marks the item read before opening it: purchase items open the admin conversation for their
     * orderId, and everything else opens the sender's chat.
     */
    public static void openNotification(class_437 parent, JsonObject n) {read(n); if(str(n,"kind").equals("purchase"))class_310.method_1551().method_1507(new AdminConversationScreen(parent,str(n,"orderId")));else open(parent,str(n,"username"));}
    public static void open(class_437 parent, String username){q0044.open(new FriendsScreen(parent, username));}

    public static void bell(class_332 c, int x, int y) {
        c.method_25293(class_10799.field_56883, class_2960.method_60655("startermod","textures/gui/nav_8.png"), x + 5, y + 3, 0.0F, 0.0F, 20, 20, 112, 112, 112, 112, Ui.WHITE);
        // The badge shows the count up to 99 and "99+" above that.
        if (unread > 0) {Ui.rounded(c,x+15,y,16,12,6,0xFFE65F79); Ui.center(c,unread>99?"99+":""+unread,x+23,y,Ui.WHITE);}
    }

    public static void draw(class_332 g, int width) {
        if (System.currentTimeMillis() < noticeUntil) {
            // The panel is at most 230 wide with a 12 px right margin; with width 200, w = 176 and
            // nx = 12.
            int w = Math.min(230, width - 24); int nx = width - w - 12;
            Ui.surface(g, nx, 52, w, 48, 12);
            Ui.text(g, noticeHeading, nx + 12, 61, 0xFF8EDABB);
            Ui.text(g, Ui.trim(noticeMessage, w - 24), nx + 12, 78, Ui.WHITE); return;
        }
        // The banner draws only while until has not passed and message notifications are enabled.
        // The avatar shows the username's first character, or "?" when the name is empty.
        if (banner==null||!ModConfig.data.messageNotifications||System.currentTimeMillis()>until)return;int h=64,w=Math.min(280,width-24),x=width-w-12,y=52;Ui.surface(g,x,y,w,h,14);Ui.rounded(g,x+12,y+12,28,28,10,Ui.blend(Ui.PANEL,Ui.ACCENT,.22f));Ui.center(g,str(banner,"username").isEmpty()?"?":str(banner,"username").substring(0,1),x+26,y+20,Ui.ACCENT);Ui.text(g,Ui.trim(str(banner,"username"),w-66),x+50,y+10,Ui.WHITE);Ui.text(g,str(banner,"kind").equals("request")?"Friend request":"New message",x+50,y+25,Ui.MUTED);Ui.text(g,Ui.trim(str(banner,"body"),w-24),x+12,y+45,Ui.WHITE);
    }
}
