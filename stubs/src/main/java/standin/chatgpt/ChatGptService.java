// Stand-in for ChatGPT's sign-in service (auth.openai.com: OpenID discovery, app registration, authorize,
// token, signing keys) and its model service (model list, streamed Responses replies), as ChatGptAccounts uses them.
// Point the game at it with -Dthatai.chatgpt.auth=http://127.0.0.1:PORT -Dthatai.chatgpt.api=http://127.0.0.1:PORT.
// It is a plain stand-in: authorize signs in one stand-in user at once, with no login page.
package standin.chatgpt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ChatGptService {
    static final String ISSUER = "https://auth.openai.com";
    static final String[][] MODELS = {{"gpt-5", "GPT-5"}, {"gpt-5-mini", "GPT-5 Mini"}};

    record Grant(String client, String redirect, String challenge, String nonce, long expires) {}

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    private final String kid = token();
    private final String email;
    private final Map<String, List<String>> clients = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    private ChatGptService(String email) throws Exception {
        this.email = email;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "player@example.com");
        System.out.println("ChatGPT stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the service on loopback; port 0 picks a free one. email is the user authorize signs in. */
    public static HttpServer start(int port, String email) throws Exception {
        ChatGptService service = new ChatGptService(email);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/.well-known/openid-configuration", service::discovery);
        server.createContext("/.well-known/jwks.json", service::jwks);
        server.createContext("/oauth/register", service::register);
        server.createContext("/oauth/authorize", service::authorize);
        server.createContext("/oauth/token", service::token);
        server.createContext("/models", service::models);
        server.createContext("/responses", service::responses);
        server.start();
        return server;
    }

    private void discovery(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject body = new JsonObject();
        body.addProperty("issuer", ISSUER);
        body.addProperty("authorization_endpoint", base + "/oauth/authorize");
        body.addProperty("token_endpoint", base + "/oauth/token");
        body.addProperty("jwks_uri", base + "/.well-known/jwks.json");
        body.addProperty("registration_endpoint", base + "/oauth/register");
        send(exchange, 200, body);
    }

    private void jwks(HttpExchange exchange) throws IOException {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        JsonObject jwk = new JsonObject();
        jwk.addProperty("kty", "RSA");
        jwk.addProperty("kid", kid);
        jwk.addProperty("alg", "RS256");
        jwk.addProperty("use", "sig");
        jwk.addProperty("n", unsigned(key.getModulus()));
        jwk.addProperty("e", unsigned(key.getPublicExponent()));
        JsonArray list = new JsonArray();
        list.add(jwk);
        JsonObject body = new JsonObject();
        body.add("keys", list);
        send(exchange, 200, body);
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(read(exchange)).getAsJsonObject();
        List<String> redirects = request.has("redirect_uris")
                ? request.getAsJsonArray("redirect_uris").asList().stream().map(JsonElement::getAsString).toList() : List.of();
        if (redirects.isEmpty() || !redirects.stream().allMatch(uri -> uri.startsWith("http://127.0.0.1"))) {
            send(exchange, 400, error("invalid_redirect_uri"));
            return;
        }
        String client = "app_" + token();
        clients.put(client, redirects);
        request.addProperty("client_id", client);
        send(exchange, 201, request);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirect = query.getOrDefault("redirect_uri", "");
        List<String> registered = clients.get(query.getOrDefault("client_id", ""));
        // Loopback redirects match whatever port the app chose (RFC 8252); an unknown one gets no redirect.
        if (registered == null || !registered.contains(withoutPort(redirect))) {
            sendText(exchange, 400, "Unknown app registration or redirect address.");
            return;
        }
        String result;
        if (!"code".equals(query.get("response_type")) || !"S256".equals(query.get("code_challenge_method"))
                || !query.containsKey("code_challenge") || !query.containsKey("nonce")) result = "error=invalid_request";
        else {
            String code = token();
            codes.put(code, new Grant(query.get("client_id"), redirect, query.get("code_challenge"), query.get("nonce"),
                    System.currentTimeMillis() + 60_000));
            result = "code=" + code;
        }
        exchange.getResponseHeaders().set("Location", redirect + "?" + result + "&state="
                + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(read(exchange));
        if (!"authorization_code".equals(request.get("grant_type"))) {
            send(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        String client = request.getOrDefault("client_id", "");
        if (!clients.containsKey(client)) {
            send(exchange, 401, error("invalid_client"));
            return;
        }
        Grant grant = codes.remove(request.getOrDefault("code", ""));
        if (grant == null || grant.expires() < System.currentTimeMillis() || !grant.client().equals(client)
                || !grant.redirect().equals(request.get("redirect_uri"))
                || !grant.challenge().equals(s256(request.getOrDefault("code_verifier", "")))) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        long lifetime = 86_400;
        String access = token();
        accessTokens.put(access, System.currentTimeMillis() + lifetime * 1000);
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ISSUER);
        claims.addProperty("sub", "user-" + UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)));
        claims.addProperty("aud", client);
        claims.addProperty("nonce", grant.nonce());
        claims.addProperty("email", email);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        JsonObject body = new JsonObject();
        body.addProperty("id_token", sign(claims));
        body.addProperty("access_token", access);
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", lifetime);
        send(exchange, 200, body);
    }

    private void models(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        JsonArray list = new JsonArray();
        for (String[] model : MODELS) {
            JsonObject entry = new JsonObject();
            entry.addProperty("slug", model[0]);
            entry.addProperty("display_name", model[1]);
            list.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("models", list);
        send(exchange, 200, body);
    }

    /** Answers the last user message in ThatAI's reply JSON, streamed as Responses events. */
    private void responses(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        JsonObject request = JsonParser.parseString(read(exchange)).getAsJsonObject();
        String model = request.has("model") ? request.get("model").getAsString() : "";
        String name = Arrays.stream(MODELS).filter(m -> m[0].equals(model)).map(m -> m[1]).findFirst().orElse(null);
        if (name == null) {
            send(exchange, 400, error("model_not_found"));
            return;
        }
        String said = "";
        int attachments = 0;
        long inputWords = words(request.has("instructions") ? request.get("instructions").getAsString() : "");
        for (JsonElement item : request.getAsJsonArray("input")) {
            JsonElement content = item.getAsJsonObject().get("content");
            StringBuilder text = new StringBuilder();
            int parts = 0;
            if (content.isJsonPrimitive()) text.append(content.getAsString());
            else for (JsonElement part : content.getAsJsonArray()) {
                if ("input_text".equals(part.getAsJsonObject().get("type").getAsString()))
                    text.append(text.isEmpty() ? "" : "\n").append(part.getAsJsonObject().get("text").getAsString());
                else parts++;
            }
            inputWords += words(text.toString());
            if ("user".equals(item.getAsJsonObject().get("role").getAsString())) {
                said = text.toString();
                attachments = parts;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("reply", name + " (stand-in) got \"" + said.trim() + "\""
                + (attachments > 0 ? " with " + attachments + " attachment(s)." : "."));
        answer.add("actions", new JsonArray());
        String text = answer.toString();
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < text.length(); at += 16) {
                JsonObject delta = new JsonObject();
                // A real Responses stream first sends events such as response.created and
                // output-item events, and it numbers each event with sequence_number and item
                // indexes. Here only bare text deltas come before the completed event.
                delta.addProperty("type", "response.output_text.delta");
                delta.addProperty("delta", text.substring(at, Math.min(text.length(), at + 16)));
                event(out, delta);
            }
            JsonObject usage = new JsonObject();
            // These counts are whitespace-separated words from words(), not the tokenizer tokens
            // that the real API reports.
            usage.addProperty("input_tokens", inputWords);
            usage.addProperty("output_tokens", words(text));
            // The real completed event carries a full response object with an id, a status and the
            // output. This one holds only the model and the usage.
            JsonObject response = new JsonObject();
            response.addProperty("model", model);
            response.add("usage", usage);
            JsonObject done = new JsonObject();
            done.addProperty("type", "response.completed");
            done.add("response", response);
            event(out, done);
        }
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Long expires = header == null || !header.startsWith("Bearer ") ? null : accessTokens.get(header.substring(7));
        if (expires != null && expires > System.currentTimeMillis()) return true;
        send(exchange, 401, error("invalid_token"));
        return false;
    }

    private String sign(JsonObject claims) throws IOException {
        try {
            JsonObject header = new JsonObject();
            header.addProperty("alg", "RS256");
            header.addProperty("kid", kid);
            header.addProperty("typ", "JWT");
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            String input = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + encoder.encodeToString(signature.sign());
        } catch (Exception exception) {
            throw new IOException(exception);
        }
    }

    private static String s256(String verifier) throws IOException {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception exception) {
            throw new IOException(exception);
        }
    }

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a sign byte; a JWK holds the plain magnitude.
        if (bytes[0] == 0) bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String withoutPort(String uri) {
        try {
            URI parsed = URI.create(uri);
            return parsed.getScheme() + "://" + parsed.getHost() + parsed.getPath();
        } catch (RuntimeException exception) {
            return "";
        }
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static long words(String text) {
        return text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    private static JsonObject error(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return body;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void event(OutputStream out, JsonObject event) throws IOException {
        out.write(("event: " + event.get("type").getAsString() + "\ndata: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
