/*
 * Signs in to ChatGPT through the browser, keeps the account and its model list, and streams
 * replies from the model service. The sign-in reads the discovery document, registers the app
 * once, and waits on a loopback server for the redirect. It then trades the code for tokens,
 * checks the ID token and saves the account. The static clientId and active are shared by every
 * method, and save() writes both into one file. load() must run before active() returns a saved
 * account, and refreshModels() must fill a model before ask() passes canChat().
 */
package com.dalvadex.startermod;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * ChatGPT account mode: an OpenID sign-in in the browser (loopback redirect, PKCE, nonce), the
 * account's model list, and replies asked straight from the model service instead of the
 * companion API.
 */
@Environment(EnvType.CLIENT)
public final class ChatGptAccounts {
	/**
	 * One file holds both the registration and the account; save() rewrites it whole and load()
	 * reads it back.
	 */
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("thatai-chatgpt.json");
	private static final Gson GSON = new Gson();
	/**
	 * Source of the state, nonce and PKCE verifier made by random().
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * JwtVerifier accepts only this issuer, whichever host answers the sign-in.
	 */
	private static final String ISSUER = "https://auth.openai.com";

	/**
	 * Set before the sign-in worker starts; cleared on the client thread in finally, whether the
	 * sign-in succeeds or fails.
	 */
	public static volatile boolean signingIn;
	/**
	 * Volatile because signIn(Consumer) assigns it on a worker thread while the client thread
	 * reads it.
	 */
	private static volatile Account active;
	/**
	 * The app registration outlives sign-outs, so a fresh sign-in reuses it.
	 */
	private static String clientId;

	@Environment(EnvType.CLIENT)
	public static class Account {
		public String label;
		public String accessToken;
		public long expiresAt;
		public String model;
		/**
		 * Empty until refreshModels() loads the list, so modelLabel() and cycleModel() work before
		 * any refresh.
		 */
		public List<Model> models = List.of();

		/**
		 * Returns the display name of the entry whose slug matches model. A null or unknown model
		 * finds no entry and gives "Choose AI".
		 */
		public String modelLabel() {
			for (Model entry : models) if (entry.slug.equals(model)) return entry.display_name;
			return "Choose AI";
		}

		/**
		 * expiresAt 0 means the token reply had no expires_in, so the token counts as never
		 * expiring.
		 */
		public boolean canChat() {
			return accessToken != null && model != null && (expiresAt == 0 || expiresAt > System.currentTimeMillis());
		}
	}

	@Environment(EnvType.CLIENT)
	public static class Model {
		public String slug;
		public String display_name;
	}

	/**
	 * System properties can replace the sign-in and model hosts. ISSUER stays fixed for token
	 * checks.
	 */
	private static String auth() {
		return System.getProperty("thatai.chatgpt.auth", ISSUER);
	}

	private static String api() {
		return System.getProperty("thatai.chatgpt.api", "https://chatgpt.com/backend-api/codex");
	}

	public static Account active() {
		return active;
	}

	public static void load() {
		try {
			// A missing key leaves that value null, the same as signed out or not registered.
			JsonObject saved = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
			clientId = saved.has("client_id") ? saved.get("client_id").getAsString() : null;
			active = saved.has("account") ? GSON.fromJson(saved.get("account"), Account.class) : null;
		} catch (Exception exception) {
			// No file or an unreadable one: signed out and not registered.
			clientId = null;
			active = null;
		}
	}

	/**
	 * Synchronized because the sign-in worker and the client thread both call it. Null values are
	 * left out, so load() reads them back as null.
	 */
	private static synchronized void save() throws Exception {
		JsonObject saved = new JsonObject();
		if (clientId != null) saved.addProperty("client_id", clientId);
		if (active != null) saved.add("account", GSON.toJsonTree(active));
		ModConfig.atomicWrite(FILE, saved.toString());
	}

	private static void saveQuietly() {
		try {
			save();
		} catch (Exception exception) {
			StarterModClient.notify("Could not save the ChatGPT account. Check your config folder permissions.", true);
		}
	}

	/**
	 * The "Continue with ChatGPT" button: opens the sign-in in the browser and, once it completes,
	 * switches to chatgpt mode.
	 */
	public static void signIn() {
		// Only one request may run, so a sign-in is refused while another is in flight.
		if (StarterModClient.busy()) {
			StarterModClient.notify("Wait for the current request.", true);
			return;
		}
		signingIn = true;
		StarterModClient.notify("Finish signing in to ChatGPT in your browser…", false);
		// The blocking sign-in runs on a pool thread. The mode change and the model refresh are
		// posted back to the client thread.
		CompletableFuture.runAsync(() -> {
			try {
				Account account = signIn(StarterModClient::openUrl);
				class_310.method_1551().execute(() -> {
					ModConfig.data.mode = "chatgpt";
					ModConfig.save();
					StarterModClient.notify("Signed in to ChatGPT as " + account.label, false);
					refreshModels();
				});
			} catch (Exception exception) {
				// A RuntimeException means the reply had an unexpected shape. A null message, an
				// IOException, or text starting "java." or holding "https:" becomes the network
				// message. Other messages are shown as written.
				String shown = exception instanceof RuntimeException
						? "ChatGPT's sign-in gave an unexpected reply. Try again later." : exception.getMessage();
				if (shown == null || exception instanceof java.io.IOException || shown.startsWith("java.") || shown.contains("https:"))
					shown = "Could not reach ChatGPT's sign-in. Check your internet and try again.";
				StarterModClient.notify(shown, true);
			} finally {
				class_310.method_1551().execute(() -> signingIn = false);
			}
		});
	}

	/**
	 * Runs the whole sign-in on the calling thread; open receives the browser address. Returns the
	 * account once it is active and saved.
	 */
	static Account signIn(Consumer<String> open) throws Exception {
		// The discovery document supplies the registration, authorization, token and key
		// endpoints.
		JsonObject service = getJson(auth() + "/.well-known/openid-configuration");
		// Port 0 lets the system pick a free port. The finally block stops the server on every
		// path.
		HttpServer loopback = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			if (clientId == null) {
				// Registered once for any loopback port (RFC 8252), then kept in the config file.
				JsonObject registration = new JsonObject();
				registration.addProperty("client_name", "ThatAI");
				registration.addProperty("application_type", "native");
				registration.addProperty("token_endpoint_auth_method", "none");
				JsonArray redirects = new JsonArray();
				redirects.add("http://127.0.0.1/callback");
				registration.add("redirect_uris", redirects);
				HttpResponse<String> registered = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(
								service.get("registration_endpoint").getAsString())).timeout(Duration.ofSeconds(20))
						.header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofString(registration.toString())).build(),
						HttpResponse.BodyHandlers.ofString());
				if (registered.statusCode() / 100 != 2)
					throw new Exception("ChatGPT refused the app registration (HTTP " + registered.statusCode() + ").");
				// Saved at once, so the registration survives even if a later step fails.
				clientId = JsonParser.parseString(registered.body()).getAsJsonObject().get("client_id").getAsString();
				save();
			}
			// Built from the real port, because the token request must repeat this exact address.
			String redirect = "http://127.0.0.1:" + loopback.getAddress().getPort() + "/callback";
			// Each value comes from 32 random bytes, which make 43 base64url characters.
			String state = random(), nonce = random(), verifier = random();
			// S256 challenge: the unpadded base64url SHA-256 of the verifier. The verifier itself
			// is sent only in the token request.
			String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
			CompletableFuture<Map<String, String>> callback = new CompletableFuture<>();
			// Runs on the server's own thread. Completing the future wakes the sign-in thread
			// waiting below.
			loopback.createContext("/callback", exchange -> {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				// A request without our state is someone else's, so it does not end the wait.
				boolean ours = state.equals(query.get("state"));
				byte[] page = (ours ? "ThatAI: ChatGPT sign-in received. You can close this tab and return to Minecraft."
						: "ThatAI: this sign-in link is not the current one.").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(ours ? 200 : 400, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
				if (ours) callback.complete(query);
			});
			loopback.start();
			// Values are URL-encoded by form(). Map.of gives no fixed order, which a query string
			// does not need.
			open.accept(service.get("authorization_endpoint").getAsString() + "?" + form(Map.of("response_type", "code",
					"client_id", clientId, "redirect_uri", redirect, "scope", "openid profile email offline_access",
					"state", state, "nonce", nonce, "code_challenge", challenge, "code_challenge_method", "S256")));
			Map<String, String> reply;
			try {
				// Waits at most 5 minutes. Only a request with the matching state completes the
				// future.
				reply = callback.get(5, TimeUnit.MINUTES);
			} catch (TimeoutException exception) {
				throw new Exception("ChatGPT sign-in timed out. Continue with ChatGPT to try again.");
			}
			// A declined or failed authorization returns an "error" parameter instead of "code".
			if (!reply.containsKey("code"))
				throw new Exception("ChatGPT sign-in was not completed (" + reply.getOrDefault("error", "no code") + ").");
			// Uses the same redirect and client id as the authorization request, plus the verifier
			// behind the earlier challenge.
			HttpResponse<String> token = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(
							service.get("token_endpoint").getAsString())).timeout(Duration.ofSeconds(20))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form(Map.of("grant_type", "authorization_code",
							"code", reply.get("code"), "redirect_uri", redirect, "client_id", clientId,
							"code_verifier", verifier)))).build(), HttpResponse.BodyHandlers.ofString());
			if (token.statusCode() / 100 != 2) {
				String code = OAuthErrors.code(token.body());
				// A rejected registration is dropped so the next sign-in registers anew.
				if (code.equals("invalid_client") || code.equals("unauthorized_client")) {
					clientId = null;
					save();
				}
				throw new Exception(OAuthErrors.message(token.statusCode(), code));
			}
			JsonObject tokens = JsonParser.parseString(token.body()).getAsJsonObject();
			// The signing keys are fetched anew on each sign-in.
			JsonArray keys = getJson(service.get("jwks_uri").getAsString()).getAsJsonArray("keys");
			JsonObject identity;
			try {
				// Passes the client id, the nonce sent in the authorization request, the fixed
				// issuer and the fetched keys. Any failure becomes one plain message.
				identity = JwtVerifier.verifyJwt(tokens.get("id_token").getAsString(), clientId, nonce, ISSUER, keys);
			} catch (Exception exception) {
				throw new Exception("ChatGPT's sign-in could not be verified. Continue with ChatGPT to try again.");
			}
			Account account = new Account();
			// Prefers the email claim, then the name claim, then a fixed label.
			account.label = identity.has("email") ? identity.get("email").getAsString()
					: identity.has("name") ? identity.get("name").getAsString() : "ChatGPT account";
			account.accessToken = tokens.get("access_token").getAsString();
			// expires_in is in seconds. For example, 3600 gives the current time plus 3,600,000
			// ms.
			account.expiresAt = tokens.has("expires_in")
					? System.currentTimeMillis() + tokens.get("expires_in").getAsLong() * 1000 : 0;
			// Assigned before save(), so the file gets the account together with the client id.
			active = account;
			save();
			return account;
		} finally {
			loopback.stop(0);
		}
	}

	/**
	 * Only the current account is cleared. save() still runs, and clientId is kept for the next
	 * sign-in.
	 */
	public static void signOut(Account account) throws Exception {
		if (active == account) active = null;
		save();
		// As clearPairing does for a paired key, so the Accounts page stops showing the old account's check.
		class_310.method_1551().execute(() -> { StarterModClient.connectionCheck = "Not connected"; StarterModClient.revision++; });
	}

	public static void refreshModels() {
		Account account = active;
		if (account == null) {
			StarterModClient.notify("Continue with ChatGPT in Connection to sign in.", false);
			return;
		}
		// The pending text is set on the calling thread. The result replaces it later on the
		// client thread.
		StarterModClient.connectionCheck = "Checking connection…";
		StarterModClient.revision++;
		CompletableFuture.runAsync(() -> {
			String check;
			List<Model> models = null;
			try {
				HttpResponse<String> response = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(api() + "/models"))
						.timeout(Duration.ofSeconds(20)).header("Authorization", "Bearer " + account.accessToken).GET().build(),
						HttpResponse.BodyHandlers.ofString());
				// A 401 means the token is no longer accepted. Any other non-200 status is a load
				// failure.
				if (response.statusCode() == 401) check = "ChatGPT sign-in expired. Continue with ChatGPT to sign in again.";
				else if (response.statusCode() != 200) check = "Could not load ChatGPT models. Refresh to retry.";
				else {
					// Each entry of "models" maps onto Model by its slug and display_name keys.
					models = List.of(GSON.fromJson(JsonParser.parseString(response.body()).getAsJsonObject()
							.get("models"), Model[].class));
					check = models.isEmpty() ? "Signed in, but this plan offers no models."
							: "ChatGPT · " + models.size() + " models available";
				}
			} catch (Exception exception) {
				check = "Unable to reach ChatGPT. Refresh to retry.";
			}
			String shown = check;
			List<Model> loaded = models;
			class_310.method_1551().execute(() -> {
				// A reply for an account that has since signed out is dropped.
				if (account != active) return;
				StarterModClient.connectionCheck = shown;
				if (loaded != null) {
					account.models = loaded;
					// If the saved model is no longer offered, the first one is chosen. An empty
					// list sets model to null, which makes canChat() false.
					if (loaded.stream().noneMatch(entry -> entry.slug.equals(account.model)))
						account.model = loaded.isEmpty() ? null : loaded.get(0).slug;
					saveQuietly();
				}
				StarterModClient.revision++;
			});
		});
	}

	public static void cycleModel() {
		Account account = active;
		// With fewer than two models there is nothing to cycle through, so a refresh is started
		// instead.
		if (account == null || account.models.size() < 2) {
			StarterModClient.notify("Model choices are loading or this plan has one model.", false);
			refreshModels();
			return;
		}
		int index = 0;
		// An unknown model leaves index at 0, so the cycle moves to entry 1. For example, with 3
		// models and the current one at 2, (2+1)%3 selects 0.
		for (int i = 0; i < account.models.size(); i++) if (account.models.get(i).slug.equals(account.model)) index = i;
		chooseModel((index + 1) % account.models.size());
	}

	public static void chooseModel(int index) {
		Account account = active;
		// The index must be within the account's current models list.
		account.model = account.models.get(index).slug;
		saveQuietly();
		StarterModClient.revision++;
	}

	/**
	 * Streams one reply from the Responses endpoint; progress gets the answer so far. Failures the
	 * user should read are plain exceptions.
	 */
	public static ChatReply ask(Account account, JsonArray prompts, boolean emoji, String mode, Consumer<String> progress)
			throws Exception {
		// Reports the sign-in hint when there is no account, no chosen model or an expired token.
		if (account == null || !account.canChat()) throw new Exception("Continue with ChatGPT in Connection to sign in.");
		JsonObject body = new JsonObject();
		body.addProperty("model", account.model);
		// The companion API adds its own system prompt; talking to the model directly, ThatAI sends it.
		body.addProperty("instructions", StarterModClient.INSTRUCTIONS
				+ (emoji ? " Emojis are welcome." : " Do not use emojis."));
		body.add("input", prompts);
		JsonObject reasoning = new JsonObject();
		// "quick" maps to low effort, "deep" to high, and any other mode to medium.
		reasoning.addProperty("effort", "quick".equals(mode) ? "low" : "deep".equals(mode) ? "high" : "medium");
		body.add("reasoning", reasoning);
		// Streaming returns server-sent events, which the loop below reads line by line. store
		// false asks the service not to keep the response.
		body.addProperty("stream", true);
		body.addProperty("store", false);
		HttpResponse<InputStream> response = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(api() + "/responses"))
				.timeout(Duration.ofSeconds(130)).header("Content-Type", "application/json")
				.header("Accept", "text/event-stream").header("Authorization", "Bearer " + account.accessToken)
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofInputStream());
		// The reader is opened before the status checks, so the body stream is closed on the error
		// paths too.
		try (var reader = new BufferedReader(new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
			if (response.statusCode() == 401) throw new Exception("ChatGPT sign-in expired. Continue with ChatGPT to sign in again.");
			if (response.statusCode() / 100 != 2)
				throw new Exception("ChatGPT could not reply (HTTP " + response.statusCode() + "). Try again.");
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Only "data:" lines carry events. The 5-character prefix is cut off before
				// parsing.
				if (!line.startsWith("data:")) continue;
				JsonObject event = JsonParser.parseString(line.substring(5).trim()).getAsJsonObject();
				String type = event.has("type") ? event.get("type").getAsString() : "";
				// progress receives the whole answer so far after each delta, not the delta alone.
				if (type.equals("response.output_text.delta")) {
					answer.append(event.get("delta").getAsString());
					progress.accept(answer.toString());
				} else if (type.equals("response.completed")) {
					JsonObject usage = event.getAsJsonObject("response").getAsJsonObject("usage");
					// A completed event without usage reports 0 input and 0 output tokens.
					return usage == null ? new ChatReply(answer.toString(), 0, 0) : new ChatReply(answer.toString(),
							usage.get("input_tokens").getAsLong(), usage.get("output_tokens").getAsLong());
				} else if (type.equals("response.failed") || type.equals("error")) {
					throw new Exception("ChatGPT could not reply. Try again.");
				}
			}
		}
		// Reached when the stream ends with no completed, failed or error event.
		throw new Exception("The reply stream was interrupted. Try again.");
	}

	private static JsonObject getJson(String url) throws Exception {
		HttpResponse<String> response = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(20)).GET().build(), HttpResponse.BodyHandlers.ofString());
		// Only exactly 200 counts as success here.
		if (response.statusCode() != 200) throw new Exception("ChatGPT's sign-in service is unavailable (HTTP " + response.statusCode() + ").");
		return JsonParser.parseString(response.body()).getAsJsonObject();
	}

	private static String random() {
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static String form(Map<String, String> values) {
		StringBuilder out = new StringBuilder();
		// A "&" goes before every pair but the first. For example, {"a": "x y"} gives "a=x+y".
		values.forEach((key, value) -> out.append(out.isEmpty() ? "" : "&").append(key).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
		return out.toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		// Pairs without "=" or with an empty name are skipped, and a later duplicate overwrites an
		// earlier one. For example, "code=ab%2Fc" gives code "ab/c".
		if (raw != null) for (String pair : raw.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
		}
		return values;
	}
}
