// Stands in for the ThatAI backend behind the console site (the server q0061 talks to, base URL from the
// "thatai.backend" property): game codes and their link to an account, plan, website sign-in codes, activity
// events, quotas, friends, messages, attachments, the admin conversation and call tickets. State lives in memory;
// the page at / plays the website (link a game code, change a plan, start a website sign-in, activity consent,
// act as a second player, answer as the admin).
// It is not the licence server: q0044 still asks that one, and nothing here answers it.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;

public final class Backend {
    static final class Fail extends RuntimeException { final int code; Fail(int code, String message) { super(message); this.code = code; } }
    static final class Account {
        String id, username, bearer, tier = "normal", presence = "online", status = ""; boolean active = true, console, sharing;
        long expiresAt, lastSeen; int quotaUsed; LocalDate quotaDay; JsonObject verification;
        final Set<String> friends = new LinkedHashSet<>(), activityIds = new HashSet<>(); final List<JsonObject> activity = new ArrayList<>();
    }
    static final class Pairing { String code, secret, uuid, username; long expiresAt; Account linked; }
    record Request(String id, Account from, Account to, long createdAt) {}
    static final class Message { String id, from, to, body, orderId; long createdAt; Long deliveredAt, readAt; JsonObject payload; }
    record Attachment(String id, String from, String to, String name, String mime, String data, int size) {}

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Integer> QUOTA = Map.of("normal", 20, "plus", 200, "premium", 1000);
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by player uuid without dashes
    private final Map<String, Pairing> pairings = new HashMap<>(); // by secret
    private final List<Request> requests = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>(), adminMessages = new ArrayList<>(); // admin side: from/to "admin"
    private final Map<String, Attachment> files = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>(); // call ticket -> account id
    private final HttpServer server; private final String callsUrl;
    private long ids = System.currentTimeMillis(); // ids stay unique across restarts: the game keeps notification history by id

    public Backend(int port, String callsUrl) throws Exception {
        this.callsUrl = callsUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }
    public Backend start() { server.start(); return this; }
    public void stop() { server.stop(0); }
    public int port() { return server.getAddress().getPort(); }
    /** For the call-server stand-in: the account id a ticket from /api/calls/ticket belongs to, or null. */
    public synchronized String ticketOwner(String ticket) { return tickets.get(ticket); }
    /** For the call-server stand-in: the username of account {@code friend} if it is a friend of account {@code id}, or null. */
    public synchronized String friendName(String id, String friend) { var a = accounts.get(id); return a != null && a.friends.contains(friend) ? accounts.get(friend).username : null; }

    public static void main(String[] args) throws Exception {
        var backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "wss://127.0.0.1:8766/calls").start();
        System.out.println("ThatAI backend stand-in on http://127.0.0.1:" + backend.port() + "/");
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        int code = 200; String type = "application/json", text;
        try { synchronized (this) { Object reply = route(ex); if (reply instanceof String page) { type = "text/html; charset=utf-8"; text = page; } else text = reply.toString(); } }
        catch (Fail f) { code = f.code; text = error(f.getMessage()); }
        catch (RuntimeException e) { code = 400; text = error("Bad request: " + e); }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type); ex.sendResponseHeaders(code, bytes.length);
        try (var out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Object route(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath(), key = ex.getRequestMethod() + " " + path;
        var in = fields(ex);
        if (key.equals("GET /")) return page();
        if (key.equals("POST /site/link")) return site(link(in));
        if (key.equals("POST /site/plan")) return site(plan(in));
        if (key.equals("POST /site/signin")) return site(signin(in));
        if (key.equals("POST /site/player")) { var p = player(in.remove("as")); p.lastSeen = System.currentTimeMillis(); return site(p.username + ": " + social(p, in)); }
        if (key.equals("POST /site/admin")) { var p = named(in.get("username")); adminNote("admin", p.id, in.getOrDefault("orderId", "").trim(), in.get("message")); return site("Reply sent to " + p.username + "."); }
        if (key.equals("POST /site/consent")) { var a = named(in.get("username")); a.sharing = "on".equals(in.get("agreed")) || "true".equals(in.get("agreed")); return site("Activity sharing " + (a.sharing ? "agreed" : "withdrawn") + " for " + a.username + "."); }
        if (key.equals("POST /api/game/pair")) return pair(in);
        if (key.equals("POST /api/game/poll")) return poll(in, bearer(ex));
        Account a = bearer(ex); if (a == null) throw new Fail(401, "Link your ThatAI account first.");
        a.lastSeen = System.currentTimeMillis();
        if (key.equals("GET /api/social")) return snapshot(a, query(ex).getOrDefault("username", ""));
        if (key.equals("POST /api/social")) return social(a, in);
        if (key.equals("POST /api/attachments")) return upload(a, in);
        if (key.startsWith("GET /api/attachments/")) return download(a, URLDecoder.decode(path.substring(17), StandardCharsets.UTF_8));
        if (key.equals("POST /api/activity")) return activity(a, in);
        if (key.equals("POST /api/calls/ticket")) return ticket(a);
        if (key.equals("POST /api/quota")) return quota(a);
        throw new Fail(404, "Not found: " + key);
    }

    // ---- game code and account link
    private JsonObject pair(Map<String, String> in) {
        var p = new Pairing(); p.uuid = need(in, "uuid"); p.username = need(in, "username"); p.secret = token();
        do { p.code = codeText(); } while (find(p.code) != null);
        p.expiresAt = System.currentTimeMillis() + 600_000; pairings.put(p.secret, p);
        var o = new JsonObject(); o.addProperty("code", p.code); o.addProperty("pairing", p.secret); o.addProperty("expiresAt", p.expiresAt); return o;
    }
    private String link(Map<String, String> in) {
        var p = find(need(in, "code").trim().toUpperCase(Locale.ROOT));
        if (p == null || p.expiresAt < System.currentTimeMillis()) throw new Fail(404, "Unknown or expired game code.");
        var a = accounts.computeIfAbsent(p.uuid, id -> { var n = new Account(); n.id = id; n.bearer = token(); return n; });
        a.username = p.username; if (in.containsKey("tier")) setTier(a, in.get("tier")); p.linked = a;
        return "Linked " + a.username + " (" + a.tier + "). The game picks the link up on its next poll.";
    }
    private JsonObject poll(Map<String, String> in, Account a) {
        var o = new JsonObject(); String uuid = need(in, "uuid");
        if (in.containsKey("pairing")) {
            var p = pairings.get(in.get("pairing"));
            if (p == null || !p.uuid.equals(uuid) || p.expiresAt < System.currentTimeMillis()) { pairings.remove(in.get("pairing")); o.addProperty("expired", true); }
            else if (p.linked != null) { pairings.remove(p.secret); var l = new JsonObject(); l.addProperty("bearer", p.linked.bearer); l.addProperty("player", p.uuid); o.add("link", l); }
        }
        if (a == null || !a.id.equals(uuid)) return o;
        a.lastSeen = System.currentTimeMillis(); a.console = "true".equals(in.get("console"));
        var plan = new JsonObject(); plan.addProperty("tier", a.tier); plan.addProperty("active", a.active);
        if (a.expiresAt == 0) plan.add("expiresAt", JsonNull.INSTANCE); else plan.addProperty("expiresAt", a.expiresAt);
        o.add("plan", plan); o.addProperty("activitySharing", a.sharing);
        if (a.verification != null && a.verification.get("expiresAt").getAsLong() > System.currentTimeMillis()) o.add("verification", a.verification);
        return o;
    }
    private String plan(Map<String, String> in) {
        var a = named(in.get("username")); setTier(a, in.getOrDefault("tier", a.tier));
        a.active = !"false".equals(in.get("active")) && !"off".equals(in.get("active"));
        a.expiresAt = in.getOrDefault("expiresAt", "").isBlank() ? 0 : Long.parseLong(in.get("expiresAt"));
        return a.username + " is now " + a.tier + (a.active ? "" : " (inactive)") + ".";
    }
    // Without "code" the site starts a sign-in and sends the code to the player's game; with it, the site checks it.
    private String signin(Map<String, String> in) {
        var a = named(in.get("username")); var v = a.verification; long now = System.currentTimeMillis();
        if (in.containsKey("code") && !in.get("code").isBlank()) {
            if (v == null || v.get("expiresAt").getAsLong() < now || !v.get("code").getAsString().equals(in.get("code").trim())) throw new Fail(403, "Wrong or expired code.");
            a.verification = null; return "Signed in on the website as " + a.username + ".";
        }
        v = new JsonObject(); v.addProperty("id", "v" + ++ids); v.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000))); v.addProperty("expiresAt", now + 300_000);
        a.verification = v; return "A sign-in code was sent to " + a.username + "'s game. Enter it here to finish.";
    }

    // ---- social
    private JsonObject snapshot(Account a, String focused) {
        var o = new JsonObject(); long now = System.currentTimeMillis();
        var profile = new JsonObject(); profile.addProperty("presence", a.presence); profile.addProperty("status", a.status); o.add("profile", profile);
        var friends = new JsonArray();
        for (var id : a.friends) { var b = accounts.get(id); boolean online = !b.presence.equals("invisible") && now - b.lastSeen < 60_000;
            var f = new JsonObject(); f.addProperty("username", b.username); f.addProperty("uuid", b.id); f.addProperty("presence", online ? b.presence : "offline");
            f.addProperty("status", b.status); f.addProperty("online", online); friends.add(f); }
        var incoming = new JsonArray(); var outgoing = new JsonArray();
        for (var r : requests) { var j = new JsonObject(); j.addProperty("id", r.id());
            if (r.to() == a) { j.addProperty("created_at", r.createdAt()); j.addProperty("minecraft_username", r.from().username); incoming.add(j); }
            else if (r.from() == a) { j.addProperty("minecraft_username", r.to().username); outgoing.add(j); } }
        var inbox = new JsonArray(); var peer = focused.isBlank() ? null : byName(focused); var conversation = new ArrayList<Message>();
        for (var m : messages) {
            if (m.to.equals(a.id) && m.readAt == null) { var j = new JsonObject(); j.addProperty("id", m.id); j.addProperty("username", accounts.get(m.from).username); j.addProperty("body", m.body); j.addProperty("createdAt", m.createdAt); inbox.add(j); }
            if (peer != null && (m.from.equals(a.id) && m.to.equals(peer.id) || m.from.equals(peer.id) && m.to.equals(a.id))) conversation.add(m);
        }
        while (inbox.size() > 50) inbox.remove(0);
        var list = new JsonArray();
        for (var m : conversation.subList(Math.max(0, conversation.size() - 100), conversation.size())) {
            var j = new JsonObject(); j.addProperty("id", m.id); j.addProperty("body", m.body); j.addProperty("mine", m.from.equals(a.id)); j.addProperty("createdAt", m.createdAt);
            j.add("deliveredAt", m.deliveredAt == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(m.deliveredAt));
            j.add("readAt", m.readAt == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(m.readAt));
            if (m.payload != null) j.add("payload", m.payload); list.add(j);
        }
        // Admin replies the player has not opened in the admin conversation yet; NotificationCenter shows them as purchases.
        var purchases = new JsonArray();
        for (var m : adminMessages) if (m.to.equals(a.id) && m.readAt == null) { var j = new JsonObject(); j.addProperty("id", m.id); j.addProperty("orderId", m.orderId); j.addProperty("body", m.body); j.addProperty("createdAt", m.createdAt); purchases.add(j); }
        o.add("friends", friends); o.add("incoming", incoming); o.add("outgoing", outgoing); o.add("inbox", inbox); o.add("messages", list); o.add("purchaseInbox", purchases);
        return o;
    }
    private JsonObject social(Account a, Map<String, String> in) {
        String action = need(in, "action"), result;
        switch (action) {
            case "request" -> { var b = named(in.get("username"));
                if (b == a) throw new Fail(400, "You can't add yourself.");
                if (a.friends.contains(b.id)) throw new Fail(409, b.username + " is already your friend.");
                for (var r : requests) if (r.from() == a && r.to() == b) throw new Fail(409, "Request already sent to " + b.username + ".");
                  else if (r.from() == b && r.to() == a) throw new Fail(409, b.username + " already sent you a request · accept it under Requests.");
                requests.add(new Request("r" + ++ids, a, b, System.currentTimeMillis())); result = "Friend request sent to " + b.username; }
            case "respond" -> { var r = requests.stream().filter(q -> q.id().equals(in.get("request")) && q.to() == a).findFirst().orElseThrow(() -> new Fail(404, "That request is gone."));
                requests.remove(r); boolean accept = "accept".equals(in.get("decision"));
                if (accept) { a.friends.add(r.from().id); r.from().friends.add(a.id); }
                result = accept ? r.from().username + " is now your friend" : "Request declined"; }
            case "remove" -> { var b = named(in.get("username")); a.friends.remove(b.id); b.friends.remove(a.id); result = "Friend removed"; }
            case "profile" -> { String p = need(in, "presence"), s = in.getOrDefault("status", "");
                if (!List.of("online", "away", "busy", "invisible").contains(p) || s.length() > 80) throw new Fail(400, "Choose a presence and a status of at most 80 characters.");
                a.presence = p; a.status = s; result = "Status updated"; }
            case "message" -> { String text = need(in, "message").trim(); if (text.isEmpty() || text.length() > 500) throw new Fail(400, "Messages are 1 to 500 characters.");
                send(a, friend(a, in.get("username")), text, null); result = "Sent"; }
            case "invite" -> { String address = need(in, "server"); var payload = new JsonObject(); payload.addProperty("kind", "invite"); payload.addProperty("server", address);
                payload.addProperty("expiresAt", System.currentTimeMillis() + 3_600_000); send(a, friend(a, in.get("username")), "Join me on: " + address, payload); result = "Invite sent"; }
            case "receipt" -> { boolean read = "true".equals(in.get("read")); long now = System.currentTimeMillis(); int n = 0;
                var wanted = new HashSet<String>(); for (var e : JsonParser.parseString(need(in, "ids")).getAsJsonArray()) wanted.add(e.getAsString());
                for (var m : messages) if (m.to.equals(a.id) && wanted.contains(m.id)) { n++; if (m.deliveredAt == null) m.deliveredAt = now; if (read && m.readAt == null) m.readAt = now; }
                result = n + (read ? " read" : " delivered"); }
            case "admin" -> { return admin(a, in.getOrDefault("orderId", ""), in.get("message")); }
            default -> throw new Fail(400, "Unknown action: " + action);
        }
        var o = new JsonObject(); o.addProperty("message", result); return o;
    }
    private Message send(Account from, Account to, String body, JsonObject payload) {
        var m = new Message(); m.id = "m" + ++ids; m.from = from.id; m.to = to.id; m.body = body; m.payload = payload; m.createdAt = System.currentTimeMillis();
        messages.add(m); return m;
    }
    // AdminConversationScreen's conversation with the admin for one order ("" = general): appends the player's message if any, marks the
    // admin's replies read and answers the whole conversation, oldest first.
    private JsonObject admin(Account a, String order, String text) {
        if (text != null) adminNote(a.id, "admin", order, text);
        var list = new JsonArray(); long now = System.currentTimeMillis();
        for (var m : adminMessages) if (m.orderId.equals(order) && (m.from.equals(a.id) || m.to.equals(a.id))) {
            if (m.to.equals(a.id) && m.readAt == null) m.readAt = now;
            var j = new JsonObject(); j.addProperty("id", m.id); j.addProperty("body", m.body); j.addProperty("mine", m.from.equals(a.id)); j.addProperty("createdAt", m.createdAt); list.add(j);
        }
        var o = new JsonObject(); o.add("messages", list); return o;
    }
    private void adminNote(String from, String to, String order, String text) {
        if (text == null || text.isBlank() || text.trim().length() > 500) throw new Fail(400, "Messages are 1 to 500 characters.");
        var m = new Message(); m.id = "a" + ++ids; m.from = from; m.to = to; m.orderId = order; m.body = text.trim(); m.createdAt = System.currentTimeMillis(); adminMessages.add(m);
    }
    private JsonObject upload(Account a, Map<String, String> in) {
        var to = friend(a, in.get("username")); String name = need(in, "name"), data = need(in, "data");
        int size = Base64.getDecoder().decode(data).length; if (size > 1024 * 1024) throw new Fail(413, "Files are limited to 1 MB.");
        String mime = Optional.ofNullable(URLConnection.guessContentTypeFromName(name)).orElse("application/octet-stream");
        var f = new Attachment("f" + ++ids, a.id, to.id, name, mime, data, size); files.put(f.id(), f);
        var payload = new JsonObject(); payload.addProperty("kind", "attachment"); payload.addProperty("id", f.id()); payload.addProperty("name", name); payload.addProperty("mime", mime); payload.addProperty("size", size);
        send(a, to, name, payload);
        var o = new JsonObject(); o.addProperty("id", f.id()); o.addProperty("message", "File sent"); return o;
    }
    private JsonObject download(Account a, String id) {
        var f = files.get(id); if (f == null || !f.from().equals(a.id) && !f.to().equals(a.id)) throw new Fail(404, "File not found.");
        var o = new JsonObject(); o.addProperty("id", id); o.addProperty("name", f.name()); o.addProperty("mime", f.mime()); o.addProperty("size", f.size()); o.addProperty("data", f.data()); return o;
    }

    // ---- activity, calls, quota
    private JsonObject activity(Account a, Map<String, String> in) {
        String event = need(in, "event"); if (!List.of("launch", "close").contains(event) || !"true".equals(in.get("consent"))) throw new Fail(400, "Activity needs consent and a launch or close event.");
        if (a.activityIds.add(need(in, "id"))) { var e = new JsonObject(); e.addProperty("event", event); e.addProperty("server", in.getOrDefault("server", "")); e.addProperty("at", System.currentTimeMillis()); a.activity.add(e); }
        var o = new JsonObject(); o.addProperty("recorded", a.activity.size()); return o;
    }
    private JsonObject ticket(Account a) {
        String t = token(); tickets.put(t, a.id);
        var contacts = new JsonArray();
        for (var id : a.friends) { var b = accounts.get(id); var c = new JsonObject(); c.addProperty("username", b.username); c.addProperty("owner", b.id); c.addProperty("uuid", b.id); contacts.add(c); }
        var o = new JsonObject(); o.addProperty("url", callsUrl); o.addProperty("ticket", t); o.add("contacts", contacts); return o;
    }
    private JsonObject quota(Account a) {
        if (!a.active || a.expiresAt != 0 && a.expiresAt < System.currentTimeMillis()) throw new Fail(403, "Your ThatAI plan is inactive.");
        var today = LocalDate.now(ZoneOffset.UTC); if (!today.equals(a.quotaDay)) { a.quotaDay = today; a.quotaUsed = 0; }
        int limit = QUOTA.get(a.tier); if (a.quotaUsed >= limit) throw new Fail(429, "ChatGPT-mode limit of " + limit + " asks reached for today on " + a.tier + ".");
        a.quotaUsed++; var o = new JsonObject(); o.addProperty("limit", limit); o.addProperty("remaining", limit - a.quotaUsed); return o;
    }

    // ---- helpers
    private Account bearer(HttpExchange ex) {
        String h = Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("");
        for (var a : accounts.values()) if (h.equals("Bearer " + a.bearer)) return a;
        return null;
    }
    private Account byName(String name) { for (var a : accounts.values()) if (a.username.equalsIgnoreCase(name)) return a; return null; }
    // The site's second player: an account made on first use, keyed like an offline-mode player.
    private Account player(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) throw new Fail(400, "Enter a Minecraft username.");
        var a = byName(name); if (a != null) return a;
        a = new Account(); a.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""); a.username = name; a.bearer = token();
        accounts.put(a.id, a); return a;
    }
    private Account named(String name) { var a = name == null ? null : byName(name.trim()); if (a == null) throw new Fail(404, "No ThatAI player named " + name + "."); return a; }
    private Account friend(Account a, String name) { var b = named(name); if (!a.friends.contains(b.id)) throw new Fail(403, b.username + " is not your friend."); return b; }
    private Pairing find(String code) { for (var p : pairings.values()) if (p.code.equals(code)) return p; return null; }
    private static void setTier(Account a, String tier) { if (!QUOTA.containsKey(tier)) throw new Fail(400, "Tier is normal, plus or premium."); a.tier = tier; }
    private static String need(Map<String, String> in, String key) { var v = in.get(key); if (v == null) throw new Fail(400, "Missing " + key + "."); return v; }
    private static String token() { var b = new byte[32]; RANDOM.nextBytes(b); return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    private static String codeText() { var s = new StringBuilder(); for (int i = 0; i < 8; i++) s.append("ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(31))).append(i == 3 ? "-" : ""); return s.toString(); }
    private static String error(String message) { var o = new JsonObject(); o.addProperty("error", message); return o.toString(); }
    private static Map<String, String> query(HttpExchange ex) { return form(Optional.ofNullable(ex.getRequestURI().getRawQuery()).orElse("")); }
    // JSON bodies and HTML form posts both arrive as flat fields; nested JSON values keep their JSON text.
    private static Map<String, String> fields(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); var out = new HashMap<String, String>();
        if (!body.trim().startsWith("{")) return form(body);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
            out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return out;
    }
    private static Map<String, String> form(String text) {
        var out = new HashMap<String, String>();
        for (var part : text.split("&")) if (!part.isEmpty()) { int i = part.indexOf('='); out.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8)); }
        return out;
    }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    private String site(String message) { return "<!doctype html><title>ThatAI stand-in</title><p>" + esc(message) + "</p><p><a href=\"/\">Back</a></p>"; }
    private String page() {
        var s = new StringBuilder("<!doctype html><title>ThatAI stand-in</title><h1>ThatAI backend stand-in</h1><h2>Accounts</h2><ul>");
        for (var a : accounts.values()) s.append("<li>").append(esc(a.username)).append(" · ").append(a.presence).append(a.status.isEmpty() ? "" : " “" + esc(a.status) + "”").append(" · ").append(a.tier).append(a.active ? "" : " (inactive)").append(" · friends ").append(a.friends.size())
            .append(" · remote control ").append(a.console ? "on" : "off").append(" · activity events ").append(a.activity.size()).append(a.sharing ? " · sharing agreed" : "").append("</li>");
        s.append("</ul><h2>Recent messages</h2><ul>");
        for (var m : messages.subList(Math.max(0, messages.size() - 20), messages.size())) s.append("<li>").append(esc(accounts.get(m.from).username)).append(" → ").append(esc(accounts.get(m.to).username))
            .append(": ").append(esc(m.body)).append(m.readAt != null ? " · read" : m.deliveredAt != null ? " · delivered" : "").append("</li>");
        s.append("</ul><h2>Admin conversations</h2><ul>");
        for (var m : adminMessages.subList(Math.max(0, adminMessages.size() - 20), adminMessages.size())) { boolean admin = m.from.equals("admin");
            s.append("<li>").append(admin ? "Admin → " + esc(accounts.get(m.to).username) : esc(accounts.get(m.from).username) + " → Admin").append(m.orderId.isEmpty() ? "" : " (order " + esc(m.orderId) + ")").append(": ").append(esc(m.body)).append("</li>"); }
        return s.append("</ul>")
            .append("<h2>Link a game code</h2><form method=post action=/site/link><input name=code placeholder=ABCD-2345> <select name=tier><option>normal<option>plus<option>premium</select> <button>Link</button></form>")
            .append("<h2>Plan</h2><form method=post action=/site/plan><input name=username placeholder=username> <select name=tier><option>normal<option>plus<option>premium</select> <select name=active><option>true<option>false</select> <input name=expiresAt placeholder=\"expires (epoch ms)\"> <button>Save</button></form>")
            .append("<h2>Website sign-in</h2><form method=post action=/site/signin><input name=username placeholder=username> <input name=code placeholder=\"code (empty: send one)\"> <button>Sign in</button></form>")
            .append("<h2>Act as another player</h2><form method=post action=/site/player><input name=as placeholder=\"your username\"> <select name=action><option>request<option>message</select> <input name=username placeholder=\"to username\"> <input name=message placeholder=message> <button>Send</button></form>")
            .append("<h2>Answer as the admin</h2><form method=post action=/site/admin><input name=username placeholder=username> <input name=orderId placeholder=\"order (empty: general)\"> <input name=message placeholder=reply> <button>Send</button></form>")
            .append("<h2>Activity sharing</h2><form method=post action=/site/consent><input name=username placeholder=username> <select name=agreed><option>true<option>false</select> <button>Save</button></form>").toString();
    }
}
