// Stand-in for IAS's Microsoft sign-in: the loopback server that the browser comes back to. Microsoft's login
// page is not rebuilt: authUrl() is already that return, with the code, so opening it in the browser completes
// the sign-in. It answers with the done message and hands the handler a new account (a made-up profile).
package ru.vidtu.ias.auth.microsoft;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import ru.vidtu.ias.account.Account;
import ru.vidtu.ias.auth.handlers.CreateHandler;
import ru.vidtu.ias.crypt.Crypt;

public final class MSAuthServer implements Runnable, Closeable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String done;
    private final CreateHandler handler;
    private final String code = token();
    private HttpServer server;

    /** crypt would protect the refresh token; the stand-in gets none. */
    public MSAuthServer(String done, Crypt crypt, CreateHandler handler) {
        this.done = done;
        this.handler = handler;
    }

    /** Starts listening for the browser's return. */
    @Override public void run() {
        try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        server.createContext("/", this::back);
        server.start();
    }

    public String authUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/?code=" + code; }

    private void back(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("error=")) {
            reply(exchange, 400, "Sign-in was cancelled.");
            handler.error(new IllegalStateException(query));
        } else if (!("code=" + code).equals(query) || handler.cancelled()) {
            reply(exchange, 400, "This sign-in is no longer waiting.");
        } else {
            reply(exchange, 200, done);
            UUID uuid = UUID.randomUUID();
            handler.success(new Account("Player" + uuid.toString().substring(0, 4), uuid, token()));
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) { out.write(bytes); }
    }

    private static String token() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @Override public void close() { if (server != null) server.stop(0); }
}
