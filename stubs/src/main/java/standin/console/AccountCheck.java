// Stand-in for the console site's account check (POST /api/account), as MinecraftProfileScreen uses it (a sign-in
// service: plain stand-in). "challenge" hands out a challenge and a ticket for {username, uuid}; "verify" takes
// the ticket back once and answers a five-minute one-time code if that profile joined the challenge through the
// authlib stand-in's session service (standin.authlib.SessionService, where the real site asks hasJoined).
// The join record lives in the game's JVM, so this runs in that process too: AccountCheck.start(0) from a test,
// the start host or jshell, then -Dthatai.console=http://127.0.0.1:<port>/api/account.
package standin.console;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.authlib.SessionService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountCheck {
    static final long LIFETIME = 5 * 60_000;

    record Ticket(String username, String uuid, String challenge, long expires) {}
    /** A code handed out for a profile (uuid without dashes), kept for the website to redeem. */
    public record Code(String username, String uuid, long expiresAt) {}

    public final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private AccountCheck(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/account", this::handle);
        server.start();
    }

    /** Starts the check on loopback; port 0 picks a free one. */
    public static AccountCheck start(int port) throws IOException { return new AccountCheck(port); }
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/account"; }
    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) { send(exchange, 400, error("BAD_REQUEST")); return; }
        String action = text(request, "action");
        if (action.equals("challenge")) {
            String username = text(request, "username"), uuid = text(request, "uuid");
            if (username.isEmpty() || !uuid.matches("[0-9a-f]{32}")) { send(exchange, 400, error("BAD_REQUEST")); return; }
            byte[] bytes = new byte[20];
            random.nextBytes(bytes);
            Ticket ticket = new Ticket(username, uuid, HexFormat.of().formatHex(bytes), System.currentTimeMillis() + LIFETIME);
            String id = token();
            tickets.put(id, ticket);
            JsonObject reply = new JsonObject();
            reply.addProperty("challenge", ticket.challenge());
            reply.addProperty("ticket", id);
            send(exchange, 200, reply);
        } else if (action.equals("verify")) {
            // A ticket is used once, whatever the answer.
            Ticket ticket = tickets.remove(text(request, "ticket"));
            if (ticket == null || ticket.expires() < System.currentTimeMillis()) { send(exchange, 409, error("TICKET_EXPIRED")); return; }
            UUID joined = SessionService.joined(ticket.challenge());
            if (joined == null) { send(exchange, 403, error("MINECRAFT_SESSION_NOT_FOUND")); return; }
            if (!joined.toString().replace("-", "").equals(ticket.uuid())) { send(exchange, 403, error("MINECRAFT_IDENTITY_MISMATCH")); return; }
            String code = token();
            long expiresAt = System.currentTimeMillis() + LIFETIME;
            codes.put(code, new Code(ticket.username(), ticket.uuid(), expiresAt));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("expiresAt", expiresAt);
            send(exchange, 200, reply);
        } else {
            send(exchange, 400, error("BAD_REQUEST"));
        }
    }

    /** 32 random bytes as 43 base64url characters. */
    private String token() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : "";
    }

    private static JsonObject error(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) { out.write(bytes); }
    }
}
