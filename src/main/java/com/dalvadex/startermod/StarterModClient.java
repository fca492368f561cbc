/*
 * Connects the game client to a remote AI chat service and wires the mod's startup, per-tick work,
 * key bindings, chat hook and commands. A bearer token gates every call to the service. It comes
 * from redeeming a pairing code, from an account-backed provider link, or from a properties file,
 * and it sits in static fields beside the provider name, expiry and model list. Network calls run
 * through CompletableFuture.runAsync and apply their results inside runnables passed to
 * class_310.method_1551().execute. The shared BUSY flag lets only one connect, ask or disconnect
 * run at once. When the mode is "chatgpt", the same operations go to ChatGptAccounts instead.
 */
package com.dalvadex.startermod;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_638;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class StarterModClient implements ClientModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("thatai");
	/**
	 * Every endpoint path is appended to this base, which the thatai.api system property can
	 * override.
	 */
	public static final String API_BASE = System.getProperty("thatai.api", "https://companion-service.example");
	/**
	 * Holds the token, the profile UUID it belongs to, the provider and the expiry; saveToken
	 * deletes it once the token is null.
	 */
	private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("blockwise-ai.properties");
	public static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	/**
	 * Taken with compareAndSet by connect, ask and disconnect, and released inside an execute
	 * runnable, so a second request is refused rather than queued.
	 */
	private static final AtomicBoolean BUSY = new AtomicBoolean(false);

	/**
	 * Null means not paired. Async callbacks compare their captured copy against this field and
	 * drop results meant for a token that has since been replaced.
	 */
	private static String token;
	public static String liveChatId;
	public static String liveAnswer = "";
	private static UUID minecraftAccount;
	private static String pairedProvider = "API";
	/**
	 * Epoch milliseconds; 0 means no expiry is known, which connected() treats as never expiring.
	 */
	private static long pairedExpiry;
	/**
	 * -1 means unknown; it is only filled from a successful status check.
	 */
	public static int requestsRemaining = -1;
	/**
	 * Start time of the last checkPairing run, used to allow at most one check per 60 seconds.
	 */
	private static long lastStatusCheck;
	/**
	 * Incremented on each visible state change, so readers can tell that something moved.
	 */
	public static long revision;
	private static List<ApiModel> pairedModels = List.of();

	public static class_304 openKey, voiceKey, stopKey;
	public static final String INSTRUCTIONS = "You are ThatAI, a friendly Minecraft companion. Keep answers clear and under 100 words. Analyze explicitly attached files, images, and requested Minecraft snapshots. Snapshots are individual frames, not live video. Game actions are handled locally by explicit player commands; do not claim you performed actions yourself. Earlier file names without contents need reattaching. Avoid markdown tables.";

	/**
	 * Resets only the in-memory pairing; it does not call saveToken. The stale file is rejected
	 * later by readSavedToken's profile check, or overwritten when a new token arrives.
	 */
	public static void accountChanged() {
		token = null;
		pairedModels = List.of();
		pairedExpiry = 0;
		requestsRemaining = -1;
		ModConfig.data.mode = "paired";
		q0061.disable();
		AiVoice.stop("Minecraft account changed");
		connectionCheck = "Connect AI for this Minecraft account.";
		Ui.applyStyle();
		revision++;
	}

	private static String providerName(String provider) {
		// Any other value, including null, maps to "OpenAI".
		return "claude".equals(provider) ? "Claude" : "gemini".equals(provider) ? "Gemini" : "OpenAI";
	}

	private static void saveModel(String id) {
		// Stores the id under the field for the current provider; the default "API" provider falls
		// through to openAiModel.
		if ("Claude".equals(pairedProvider)) ModConfig.data.claudeModel = id;
		else if ("Gemini".equals(pairedProvider)) ModConfig.data.geminiModel = id;
		else ModConfig.data.openAiModel = id;
	}

	private static String apiModel() {
		// Reads the same per-provider field that saveModel writes, so the two must keep the same
		// branches.
		return "Claude".equals(pairedProvider) ? ModConfig.data.claudeModel : "Gemini".equals(pairedProvider)
				? ModConfig.data.geminiModel : ModConfig.data.openAiModel;
	}

	public static String modelLabel() {
		if ("chatgpt".equals(ModConfig.data.mode)) {
			ChatGptAccounts.Account account = ChatGptAccounts.active();
			return account == null ? "Choose AI" : account.modelLabel();
		}
		if (token == null) return "Choose AI";
		// Shows the server label when the saved id is in the loaded list; otherwise it falls back
		// to a fixed name per provider, for example while models are still loading.
		for (ApiModel model : pairedModels) if (model.id().equals(apiModel())) return model.label();
		return "Claude".equals(pairedProvider) ? "Claude"
				: "Gemini".equals(pairedProvider) ? "Gemini Flash" : "GPT-5 Mini";
	}

	public static void cycleModel() {
		if (busy()) return;
		if ("chatgpt".equals(ModConfig.data.mode)) {
			ChatGptAccounts.cycleModel();
			return;
		}
		// Cycling needs at least two choices; with fewer it starts another load so a later press
		// can succeed.
		if (pairedModels.size() < 2) {
			notify("Model choices are loading or this key has one supported model.", false);
			loadModels(token);
			return;
		}
		// Keeps the last matching index and defaults to 0, so a saved id that is not listed jumps
		// to the second entry. With models [a,b,c] and current b, index 1 saves c; with current c,
		// (2+1)%3 gives a.
		int index = 0;
		for (int i = 0; i < pairedModels.size(); i++) if (pairedModels.get(i).id().equals(apiModel())) index = i;
		saveModel(pairedModels.get((index + 1) % pairedModels.size()).id());
		ModConfig.save();
		revision++;
	}

	public static List<String> modelChoices() {
		if ("chatgpt".equals(ModConfig.data.mode)) {
			ChatGptAccounts.Account account = ChatGptAccounts.active();
			return account == null ? List.of()
					: account.models.stream().map(model -> model.display_name).toList();
		}
		return pairedModels.stream().map(ApiModel::label).toList();
	}

	/**
	 * Negative indexes are rejected here, and the upper bound is checked per mode below.
	 */
	public static void chooseModel(int index) {
		if (busy() || index < 0) return;
		if ("chatgpt".equals(ModConfig.data.mode)) {
			ChatGptAccounts.Account account = ChatGptAccounts.active();
			if (account != null && index < account.models.size()) ChatGptAccounts.chooseModel(index);
			return;
		}
		if (index >= pairedModels.size()) return;
		saveModel(pairedModels.get(index).id());
		ModConfig.save();
		revision++;
	}

	/**
	 * Fetches the model list off the calling thread. Every state write happens in an execute
	 * runnable and is skipped unless the token still equals installToken. A 401 clears the
	 * pairing. If the saved model is not offered, the first listed model is saved instead.
	 */
	private static void loadModels(String installToken) {
		if (installToken == null) return;
		CompletableFuture.runAsync(() -> {
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(API_BASE + "/api/models"))
						.timeout(Duration.ofSeconds(20)).header("Authorization", "Bearer " + installToken).GET()
						.build();
				HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
				// parse returns an empty object for a non-JSON body, so the has("models") test
				// fails cleanly instead of throwing.
				JsonObject body = parse(response.body());
				if (response.statusCode() != 200 || !body.has("models")) {
					class_310.method_1551().execute(() -> {
						if (installToken.equals(token)) {
							if (response.statusCode() == 401) clearPairing();
							connectionCheck = error(body, "Could not load models. Refresh to retry.");
							revision++;
						}
					});
					return;
				}
				List<ApiModel> models = new ArrayList<>();
				for (JsonElement element : body.getAsJsonArray("models")) {
					JsonObject model = element.getAsJsonObject();
					// An entry without id or label throws here, and the catch below reports it as
					// a reachability error.
					models.add(new ApiModel(model.get("id").getAsString(), model.get("label").getAsString()));
				}
				class_310.method_1551().execute(() -> {
					if (!installToken.equals(token)) return;
					if (body.has("provider")) pairedProvider = providerName(body.get("provider").getAsString());
					pairedModels = models;
					connectionCheck = models.isEmpty() ? "Key accepted, but no supported models are available."
							: "Key verified \u00b7 " + models.size() + " models available";
					if (!models.isEmpty()
							&& models.stream().noneMatch(model -> model.id().equals(apiModel()))) {
						saveModel(models.get(0).id());
						ModConfig.save();
					}
					revision++;
				});
			} catch (Exception exception) {
				class_310.method_1551().execute(() -> {
					if (installToken.equals(token)) {
						connectionCheck = "Unable to reach the provider. Refresh to retry.";
						revision++;
					}
				});
			}
		});
	}

	@Override
	public void onInitializeClient() {
		ServerListExtras.register();
		GalaxyTools.register();
		MarlowItems.register();
		// The token is read before ModConfig.load. Reading also restores provider and expiry as a side
		// effect, and a token that loads is re-saved under the current profile.
		token = readSavedToken();
		// Captured so the tick handler can notice a switch of Minecraft account and call
		// accountChanged.
		minecraftAccount = class_310.method_1551().method_1548().method_44717();
		if (token != null) saveToken();
		// Loaded after the token so the token read does not depend on ModConfig's state.
		ModConfig.load();
		ChatGptAccounts.load();
		q0044.load();
		HotkeyManager.load();
		class_304.class_11900 category = class_304.class_11900
				.method_74698(class_2960.method_60655("startermod", "thatai"));
		KeyBindings.register(category);
		openKey = KeyBindingHelper.registerKeyBinding(
				new class_304("key.thatai.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, category));
		voiceKey = KeyBindingHelper.registerKeyBinding(
				new class_304("key.thatai.voice", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, category));
		stopKey = KeyBindingHelper.registerKeyBinding(
				new class_304("key.thatai.stop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F8, category));
		// Shutdown cleanup: turns flight off and stops sharing, music, tasks, game actions and
		// voice.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			ActivitySharing.close();
			PlayerControls.setFlight(false);
			AmbientMusic.close();
			TaskRunner.stop("Game closing");
			GameActions.cancel();
			AiVoice.stop("Voice off");
		});
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
			// One-time migration: rebinds voiceKey to Y, then records version 1 and saves, so
			// later launches keep whatever key the player picks.
			if (ModConfig.data.voiceShortcutVersion < 1) {
				voiceKey.method_1422(
						class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_Y));
				class_304.method_1426();
				client.field_1690.method_1640();
				ModConfig.data.voiceShortcutVersion = 1;
				ModConfig.save();
			}
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PlayerControls.setFlight(false));
		ClientTickEvents.END_CLIENT_TICK.register((client) -> {
			// Runs before any other per-tick work, so nothing later in the tick sees a token left
			// over from the previous account.
			if (!client.method_1548().method_44717().equals(minecraftAccount)) {
				minecraftAccount = client.method_1548().method_44717();
				accountChanged();
			}
			ActivitySharing.tick();
			q0044.tick();
			// Runs the account link on every tick with refresh forced. Because quiet is true, the
			// 5-second accountSyncAt window and the accountSyncBusy flag keep this to one request
			// in flight and at most one start per window.
			connectAccountAi(null, true, true);
			NotificationCenter.tick();
			VoiceCalls.tick();
			HotkeyManager.tick();
			q0061.tick();
			Modules.tick();
			PlayerControls.tick();
			MarlowItems.tick();
			MinecraftProfileScreen.commandTick();
			// While customTitle is on, any class_442 screen is swapped for HomeScreen on the next
			// tick.
			if (client.field_1755 instanceof class_442 && ModConfig.data.customTitle) {
				client.method_1507(new HomeScreen());
			}
			// The while loops drain every press queued since the last tick; openKey only opens the
			// screen when field_1755 is null.
			while (openKey.method_1436()) {
				if (client.field_1755 == null) q0044.open(new ThatAiScreen(null));
			}
			while (voiceKey.method_1436()) AiVoice.toggle();
			// Each press disables q0061 and triggers TaskRunner's emergency stop.
			while (stopKey.method_1436()) {
				q0061.disable();
				TaskRunner.emergencyStop();
			}
			ReachAssist.tick();
			Freecam.tick();
			XrayScanner.tick();
			BlockEsp.tick();
			TaskRunner.tick();
			GameActions.tick();
			AiVoice.tick();
			AmbientMusic.tick();
		});
		ClientSendMessageEvents.ALLOW_CHAT.register((message) -> {
			// Returning false stops the chat message from being sent, and the text is passed to
			// ask instead.
			if (!ModConfig.data.chatToAi) return true;
			ask(message);
			return false;
		});
		HudOverlay.register();
		BlockEsp.register();
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
			// "ah" registers a subset of the "ai" subcommands with identical handlers.
			dispatcher.register(ClientCommandManager.literal("ah")
					.then(ClientCommandManager.literal("console").executes(c -> q0061.pair()))
					.then(ClientCommandManager.literal("recover").executes(c -> q0061.recover()))
					.then(ClientCommandManager.literal("verification").executes(c -> WebsiteVerification.open()))
					.then(ClientCommandManager.literal("sign")
							.then(ClientCommandManager.literal("in").executes(c -> MinecraftProfileScreen.openFromCommand()))));
		});
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
			// Literal subcommands come first, any other text after /ai is asked as a question, and
			// a bare /ai opens the screen.
			dispatcher.register(ClientCommandManager.literal("ai")
					.then(ClientCommandManager.literal("console").executes(c -> q0061.pair()))
					.then(ClientCommandManager.literal("recover").executes(c -> q0061.recover()))
					.then(ClientCommandManager.literal("verification").executes(c -> WebsiteVerification.open()))
					.then(ClientCommandManager.literal("sign")
							.then(ClientCommandManager.literal("in").executes(c -> MinecraftProfileScreen.openFromCommand())))
					.then(ClientCommandManager.literal("connect")
							.then(ClientCommandManager.argument("code", StringArgumentType.word()).executes(c -> connect(StringArgumentType.getString(c, "code")))))
					.then(ClientCommandManager.literal("ask")
							.then(ClientCommandManager.argument("message", StringArgumentType.greedyString())
									.executes(c -> ask(StringArgumentType.getString(c, "message")))))
					.then(ClientCommandManager.literal("disconnect").executes(c -> disconnect()))
					.then(ClientCommandManager.literal("gui").executes(c -> {
						q0044.open(new ThatAiScreen(null));
						return 1;
					}))
					.then(ClientCommandManager.argument("message", StringArgumentType.greedyString()).executes(c -> ask(StringArgumentType.getString(c, "message")))).executes(c -> {
						q0044.open(new ThatAiScreen(null));
						return 1;
					}));
		});
	}

	/**
	 * Also reports busy while a ChatGPT sign-in is in progress.
	 */
	public static boolean busy() {
		return BUSY.get() || ChatGptAccounts.signingIn;
	}

	/**
	 * Paired mode counts as connected with a non-blank token whose expiry is either 0 or still in
	 * the future.
	 */
	public static boolean connected() {
		return "chatgpt".equals(ModConfig.data.mode) ? ChatGptAccounts.active() != null && ChatGptAccounts.active().canChat()
				: token != null && !token.isBlank()
				&& (pairedExpiry == 0 || pairedExpiry > System.currentTimeMillis());
	}

	public static String connectionName() {
		if ("chatgpt".equals(ModConfig.data.mode)) {
			ChatGptAccounts.Account account = ChatGptAccounts.active();
			return account == null ? "ChatGPT not signed in" : account.label;
		}
		// Distinguishes a past expiry from having no token at all.
		return token == null ? "Not connected" : pairedExpiry > 0 && pairedExpiry <= System.currentTimeMillis()
				? "Pairing expired" : pairedProvider + " key paired";
	}

	public static void refreshConnection() {
		if (busy()) return;
		if ("chatgpt".equals(ModConfig.data.mode)) ChatGptAccounts.refreshModels();
		else if (token == null) notify("Pair a key below to connect.", false);
		else {
			// Zeroing the timestamp bypasses checkPairing's 60-second throttle for a manual
			// refresh.
			lastStatusCheck = 0;
			checkPairing();
		}
	}

	/**
	 * Throttled to one run per 60 seconds and a no-op without a token. It starts a model load and
	 * a status request in parallel; a 401 clears the pairing, other non-200 codes show the server
	 * error, and a 200 updates provider, expiry and remaining requests and then rewrites the file.
	 */
	public static void checkPairing() {
		if (token == null || System.currentTimeMillis() - lastStatusCheck < 60000) return;
		lastStatusCheck = System.currentTimeMillis();
		connectionCheck = "Checking connection…";
		revision++;
		// Captured so the callbacks can discard a reply meant for a replaced token.
		String installToken = token;
		loadModels(installToken);
		CompletableFuture.runAsync(() -> {
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(API_BASE + "/api/status"))
						.timeout(Duration.ofSeconds(15)).header("Authorization", "Bearer " + installToken).GET()
						.build();
				HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
				JsonObject body = parse(response.body());
				class_310.method_1551().execute(() -> {
					if (!installToken.equals(token)) return;
					if (response.statusCode() == 401) {
						clearPairing();
						notify("Pairing expired. Create a fresh code.", true);
					} else if (response.statusCode() != 200) {
						connectionCheck = error(body, "Pairing service unavailable. Refresh to retry.");
						revision++;
					} else if (response.statusCode() == 200) {
						pairedProvider = providerName(body.get("provider").getAsString());
						pairedExpiry = body.get("expiresAt").getAsLong();
						requestsRemaining = body.get("requestsRemaining").getAsInt();
						saveToken();
						revision++;
					}
				});
			} catch (Exception exception) {
				class_310.method_1551().execute(() -> {
					if (installToken.equals(token)) {
						connectionCheck = "Pairing service is unreachable. Check your internet and refresh.";
						revision++;
					}
				});
			}
		});
	}

	public static String status = "Ready";
	public static String lastError = "";
	public static String connectionCheck = "Not checked yet";

	/**
	 * Callable from the async workers because the writes to status, lastError and revision happen
	 * inside the execute runnable.
	 */
	public static void notify(String text, boolean error) {
		class_310.method_1551().execute(() -> {
			status = text;
			lastError = error ? text : "";
			revision++;
			if (ModConfig.data.repliesInChat && class_310.method_1551().field_1724 != null)
				display(error ? "Notice · " + text : text, 0xFFFFFF);
		});
	}

	private static void display(String text, int color) {
		HudOverlay.push(text);
	}

	/**
	 * Redeems a pairing code for a token. It returns 0 and does nothing when another request holds
	 * BUSY; otherwise it returns 1 at once and reports the outcome through notify.
	 */
	public static int connect(String code) {
		if (!BUSY.compareAndSet(false, true)) {
			notify("Wait for the current request.", true);
			return 0;
		}
		notify("Connecting…", false);
		JsonObject body = new JsonObject();
		body.addProperty("code", code.trim());
		CompletableFuture.runAsync(() -> {
			try {
				HttpResponse<String> response = request("/api/connect", "POST", body.toString(), null);
				JsonObject result = parse(response.body());
				// Integer division accepts any 2xx code; for example 204 / 100 is 2.
				if (response.statusCode() / 100 != 2)
					notify(error(result, "Create a fresh code on the website."), true);
				else {
					String value = result.has("token") ? result.get("token").getAsString() : "";
					// A missing token becomes "", so both an absent token and a token shorter than
					// 40 characters are rejected.
					if (value.length() < 40) notify("Invalid connection. Please pair again.", true);
					else
						class_310.method_1551().execute(() -> {
							// The token is applied inside an execute runnable, where the other
							// state updates also happen.
							token = value;
							saveToken();
							ModConfig.data.mode = "paired";
							ModConfig.active();
							ModConfig.save();
							pairedProvider = result.has("provider") ? providerName(result.get("provider").getAsString()) : "API";
							pairedExpiry = result.has("expiresAt") ? result.get("expiresAt").getAsLong() : 0;
							// The second save persists the provider and expiry that were set just
							// above.
							saveToken();
							pairedModels = List.of();
							loadModels(value);
							notify("Connected. Say hello to ThatAI!", false);
						});
				}
			} catch (Exception exception) {
				notify("Could not reach the pairing website.", true);
			} finally {
				// Queued after the success runnable, so BUSY is released only once the new token
				// is in place.
				class_310.method_1551().execute(() -> BUSY.set(false));
			}
		});
		return 1;
	}

	/**
	 * Earliest time a quiet account sync may start again; set 5 seconds ahead on each start and 15
	 * seconds ahead after a network failure.
	 */
	private static long accountSyncAt;
	private static final AtomicBoolean accountSyncBusy = new AtomicBoolean();

	/**
	 * The public overload never forces a refresh, so it returns early, after running then, when
	 * already connected.
	 */
	public static void connectAccountAi(Runnable then, boolean quiet) {
		connectAccountAi(then, quiet, false);
	}

	// refresh re-syncs the account link even when a connection already exists
	private static void connectAccountAi(Runnable then, boolean quiet, boolean refresh) {
		if (!refresh && connected()) {
			if (then != null) then.run();
			return;
		}
		if (!q0044.active()) return; // sign in before creating an account-backed connection
		long now = System.currentTimeMillis();
		// The time throttle applies only to quiet calls; a user-triggered call ignores it.
		if (quiet && now < accountSyncAt) return;
		// Skips while a user request holds BUSY or while another sync is still outstanding.
		if (BUSY.get() || !accountSyncBusy.compareAndSet(false, true)) return;
		accountSyncAt = now + 5000;
		// Both the device proof and the Minecraft UUID are captured and compared again in the
		// callback, so a reply from before an account switch is ignored.
		String account = q0044.deviceProof();
		UUID minecraft = class_310.method_1551().method_1548().method_44717();
		if (!quiet) notify("Connecting AI…", false);
		CompletableFuture.runAsync(() -> {
			try {
				HttpResponse<String> response = request("/api/provider-link", "POST", "{}", account);
				JsonObject result = parse(response.body());
				class_310.method_1551().execute(() -> {
					// Released before the checks below, so an early return still frees the flag.
					accountSyncBusy.set(false);
					if (!minecraft.equals(class_310.method_1551().method_1548().method_44717())
							|| !account.equals(q0044.deviceProof())) return;
					if (response.statusCode() == 200 && result.has("token")) {
						// A user-started connect or ask that began meanwhile takes priority, and
						// this link result is dropped.
						if (BUSY.get()) return;
						String value = result.get("token").getAsString();
						// Provider and expiry are always refreshed, but only a new token is saved,
						// switches the mode to paired, reloads models and notifies.
						boolean changed = !value.equals(token);
						token = value;
						pairedProvider = providerName(result.get("provider").getAsString());
						pairedExpiry = result.get("expiresAt").getAsLong();
						if (changed) {
							ModConfig.data.mode = "paired";
							saveToken();
							ModConfig.save();
							pairedModels = List.of();
							loadModels(token);
							notify("Success · AI connected", false);
							NotificationCenter.success("AI connected");
						}
						// Acknowledges the link revision in the background; a failed
						// acknowledgement is ignored.
						if (result.has("revision")) {
							JsonObject ack = new JsonObject();
							ack.addProperty("ack", result.get("revision").getAsLong());
							CompletableFuture.runAsync(() -> {
								try {
									if (minecraft.equals(class_310.method_1551().method_1548().method_44717()))
										request("/api/provider-link", "POST", ack.toString(), account);
								} catch (Exception ignored) {
								}
							});
						}
						if (then != null) then.run();
					} else {
						// A 404 clears an existing pairing only while the mode is paired.
						if (response.statusCode() == 404 && "paired".equals(ModConfig.data.mode)) clearPairing();
						if (!quiet) notify(error(result, "Connection failed."), true);
					}
				});
			} catch (Exception exception) {
				class_310.method_1551().execute(() -> {
					accountSyncBusy.set(false);
					accountSyncAt = System.currentTimeMillis() + 15000;
					if (!quiet) notify("Connection failed. Try again.", true);
				});
			}
		});
	}

	public static boolean cloudDictationAvailable() {
		// Dictation through the service needs paired mode and a live token.
		return !"chatgpt".equals(ModConfig.data.mode) && connected();
	}

	/**
	 * Blocks the calling thread for up to 40 seconds and throws with the server error on any
	 * non-200 code. A 200 reply without text yields "".
	 */
	public static String transcribe(byte[] wav) throws Exception {
		String value = token;
		if (value == null) throw new Exception("Pair a key in Connection to use cloud dictation.");
		HttpRequest request = HttpRequest.newBuilder(URI.create(API_BASE + "/api/transcribe"))
				.timeout(Duration.ofSeconds(40)).header("Content-Type", "audio/wav")
				.header("Authorization", "Bearer " + value).POST(HttpRequest.BodyPublishers.ofByteArray(wav)).build();
		HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
		JsonObject body = parse(response.body());
		if (response.statusCode() != 200)
			throw new Exception(error(body, "Transcription failed. Check Connection and microphone settings."));
		return body.has("text") ? body.get("text").getAsString() : "";
	}

	/**
	 * Any setting other than "auto" is returned as is. Auto picks "smart" for attachments,
	 * messages over 220 characters or a keyword match, and "quick" otherwise; "compare iron and
	 * diamond" hits "compare " and becomes smart, while "hi" stays quick. The dots in step.by.step
	 * match any character, so "step-by-step" also counts.
	 */
	public static String effectiveMode(String message, boolean attachments) {
		String mode = ModConfig.data.responseMode;
		if (!"auto".equals(mode)) return mode;
		boolean complex = attachments || message.length() > 220
				|| message.toLowerCase(Locale.ROOT)
				.matches(".*(step.by.step|debug|prove |derive |analy[sz]e|compare |complex|detailed|"
						+ "explain why|write.{0,20}(code|program)).*");
		return complex ? "smart" : "quick";
	}

	public static int ask(String text) {
		return ask(text, List.of());
	}

	/**
	 * Checks run in order: sign-in, local commands, running game action, connection, length, then
	 * BUSY. Local commands therefore work without an AI connection, and BUSY is only taken once
	 * the message is known to be valid.
	 */
	public static int ask(String text, List<Attachment> attachments) {
		if (!q0044.active()) {
			q0044.prompt(new ThatAiScreen(null));
			return 0;
		}
		// Local game commands keep the same sign-in requirement as AI chat.
		if (attachments.isEmpty() && ActionExecutor.local(text)) return 1;
		if (GameActions.busy()) {
			notify("Wait for the game action, or say stop.", true);
			return 0;
		}
		if (!connected()) {
			notify("Connect in the Connection tab first.", true);
			return 0;
		}
		// Blank text with attachments gets a default prompt. The 700-character cap applies after
		// trimming, so a 701-character message is refused.
		String message = text.trim().isEmpty() && !attachments.isEmpty()
				? "Please analyze the attached files." : text.trim();
		if (message.isEmpty() || message.length() > 700) {
			notify("Use a message between 1 and 700 characters.", true);
			return 0;
		}
		if (!BUSY.compareAndSet(false, true)) {
			notify("Wait for the current reply.", true);
			return 0;
		}

		// These snapshots are compared with live values when the reply arrives, and any mismatch
		// blocks the proposed actions.
		ModConfig.Chat chat = ModConfig.active();
		class_437 screensAtStart = class_310.method_1551().field_1755;
		long actionEpoch = ActionExecutor.epoch;
		class_638 worldAtStart = class_310.method_1551().field_1687;
		String accountAtStart = ModConfig.accountKey();
		boolean chatGpt = "chatgpt".equals(ModConfig.data.mode);
		boolean emoji = ModConfig.data.emojis;
		String mode = effectiveMode(message, !attachments.isEmpty());
		String paidModel = apiModel();
		long started = System.nanoTime();
		ChatGptAccounts.Account account = ChatGptAccounts.active();
		String installToken = token;
		// Appended before the prompt list is built, so the new message is the last turn sent.
		ModConfig.append(chat, "user", message
				+ (attachments.isEmpty() ? "" : "\n[Attached: " + String.join(", ", attachments.stream().map(Attachment::name).toList()) + "]"));
		revision++;
		status = "ThatAI is thinking…";
		lastError = "";
		liveChatId = chat.id;
		liveAnswer = "";
		// Reset so the progress callback records the delay to the first non-blank partial of this
		// reply only.
		ModConfig.data.lastFirstTokenMillis = 0;
		if (ModConfig.data.repliesInChat && class_310.method_1551().field_1724 != null)
			display("You · " + message, 0xFFFFFF);

		JsonArray prompts = ActionExecutor.messages(!attachments.isEmpty());
		// Inputs are capped and history is sent for at most five turns.
		int first = Math.max(0, chat.turns.size() - 5);
		// sendable context always starts with a user turn
		while (first < chat.turns.size() - 1 && !"user".equals(chat.turns.get(first).role)) first++;
		// The user message appended above is the last turn, so it is always included; the loop
		// above never skips past it.
		for (int i = first; i < chat.turns.size(); i++) {
			ModConfig.Turn turn = chat.turns.get(i);
			// Turns with any other role, such as the error turns this method appends, are not
			// sent, and each sent text is cut to 700 characters. With 8 turns, first starts at 3
			// and moves to 4 if turn 3 is an assistant turn.
			if (("user".equals(turn.role) || "assistant".equals(turn.role))) {
				JsonObject prompt = new JsonObject();
				prompt.addProperty("role", turn.role);
				prompt.addProperty("content", turn.text.substring(0, Math.min(700, turn.text.length())));
				prompts.add(prompt);
			}
		}
		CompletableFuture.runAsync(() -> {
			try {
				// Partial text is applied through execute; the first non-blank partial adds its
				// delay to a running total and increments a count.
				java.util.function.Consumer<String> progress = partial -> class_310.method_1551().execute(() -> {
					if (ModConfig.data.lastFirstTokenMillis == 0 && !partial.isBlank()) {
						long value = (System.nanoTime() - started) / 1_000_000;
						ModConfig.data.lastFirstTokenMillis = value;
						ModConfig.data.firstTokenMillis += value;
						ModConfig.data.timedReplies++;
					}
					// What streams is the answer's JSON; the live turn and the voice get its reply text so far.
					liveAnswer = ActionParser.replySoFar(partial);
					AiVoice.progress(liveAnswer);
					revision++;
				});
				ChatReply result;
				if (chatGpt) {
					q0061.quota();
					// ChatGPT mode replaces the last prompt's content with OpenAI-style parts
					// built from the message and attachments.
					if (!attachments.isEmpty()) prompts.get(prompts.size() - 1).getAsJsonObject()
							.add("content", Attachment.openAiParts(message, attachments));
					result = ChatGptAccounts.ask(account, prompts, emoji, mode, progress);
				} else {
					JsonObject body = new JsonObject();
					body.add("messages", prompts);
					body.addProperty("emojis", emoji);
					body.addProperty("mode", mode);
					body.addProperty("model", paidModel);
					body.addProperty("stream", true);
					// Attachments are serialized by Gson from their fields.
					body.add("attachments", new Gson().toJsonTree(attachments));
					HttpRequest request = HttpRequest.newBuilder(URI.create(API_BASE + "/api/chat"))
							.timeout(Duration.ofSeconds(130)).header("Content-Type", "application/json")
							.header("Authorization", "Bearer " + installToken)
							.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
					HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
					// The error body is read in full to extract the server message, and a 401 also
					// clears the pairing.
					if (response.statusCode() / 100 != 2) {
						JsonObject failedBody;
						try (InputStream failed = response.body()) {
							failedBody = parse(new String(failed.readAllBytes(), StandardCharsets.UTF_8));
						}
						if (response.statusCode() == 401) class_310.method_1551().execute(() -> clearPairing());
						throw new Exception(error(failedBody, "The AI could not reply. Try again."));
					}
					try (InputStream success = response.body()) {
						result = ChatReply.read(success,
								response.headers().firstValue("Content-Type").orElse(""), progress);
					}
				}
				final String answerSource = result.answer();
				// A blank answer is turned into an exception so it takes the error path below.
				if (answerSource.isBlank()) throw new Exception("The AI returned an empty response. Try again.");
				ActionParser.Response parsed = ActionParser.parse(answerSource);
				class_310.method_1551().execute(() -> {
					BUSY.set(false);
					String outcome;
					// An exit action needs the user's message to allow it, a click needs the same
					// screen as when asking, and any attachment or change of action epoch, world,
					// active chat or account blocks all actions. Only then does ActionExecutor run
					// them.
					if (!parsed.actions().isEmpty()) {
						if (parsed.actions().stream().anyMatch(action -> ActionParser.exitAction(action))
								&& !ActionParser.permitsExit(message))
							outcome = "No exit executed: your request did not ask to disconnect or quit.";
						else if (parsed.actions().stream().anyMatch(a -> a.tool().startsWith("click_"))
								&& screensAtStart != class_310.method_1551().field_1755)
							outcome = "No click executed: the open menu changed. Please ask again.";
						else if (!attachments.isEmpty() || actionEpoch != ActionExecutor.epoch
								|| worldAtStart != class_310.method_1551().field_1687
								|| !chat.id.equals(ModConfig.active().id) || !accountAtStart.equals(ModConfig.accountKey()))
							outcome = "No actions executed: the request was cancelled or its context changed.";
						else outcome = ActionExecutor.execute(parsed.actions());
					} else if (ActionParser.asksControl(message) || ActionParser.claimsAction(parsed.reply()))
						outcome = "No game controls were executed. " + (ActionParser.claimsAction(parsed.reply())
								? "Please name the control and action you want." : parsed.reply());
					else outcome = parsed.reply();
					// The stored assistant turn is the outcome text, which may be a refusal notice
					// rather than the model's reply.
					ModConfig.append(chat, "assistant", outcome);
					AiVoice.complete(outcome);
					status = "Ready";
					lastError = "";
					revision++;
					liveAnswer = "";
					liveChatId = null;
					ModConfig.data.replies++;
					// Token counts and elapsed time are added to running totals and saved with the
					// rest of the config.
					ModConfig.data.inputTokens += result.inputTokens();
					ModConfig.data.outputTokens += result.outputTokens();
					ModConfig.data.replyMillis += (System.nanoTime() - started) / 1_000_000;
					ModConfig.save();
					if (ModConfig.data.repliesInChat && class_310.method_1551().field_1724 != null)
						display(outcome, 0xFFFFFF);
				});
			} catch (Exception exception) {
				// RuntimeException becomes a fixed invalid-reply text, IOException and
				// InterruptedException become the generic text, and other exceptions show their
				// message unless it starts with "java." or contains "https:". The server error
				// thrown for a non-2xx reply is therefore shown as is.
				String shown = exception instanceof RuntimeException || exception instanceof IOException
						|| exception instanceof InterruptedException ? null : exception.getMessage();
				if (exception instanceof RuntimeException) shown = "The AI returned an invalid reply. No controls were executed; please retry.";
				if (shown == null || shown.startsWith("java.") || shown.contains("https:")) shown = "Connection interrupted. Try again.";
				final String safeMessage = shown;
				class_310.method_1551().execute(() -> {
					liveAnswer = "";
					liveChatId = null;
					ModConfig.data.failures++;
					AiVoice.requestFailed();
					// Recorded with role "error", which the prompt builder skips in later
					// requests.
					ModConfig.append(chat, "error", safeMessage);
					notify(safeMessage, true);
				});
			} finally {
				// Also runs after a success, where BUSY was already released.
				class_310.method_1551().execute(() -> BUSY.set(false));
			}
		});
		return 1;
	}

	/**
	 * ChatGPT mode signs out the active account; paired mode revokes the token on the server, and
	 * a 401 also counts as revoked, before clearing it locally.
	 */
	public static int disconnect() {
		if (!BUSY.compareAndSet(false, true)) {
			notify("Wait for the current request.", true);
			return 0;
		}
		String previousToken = token;
		ChatGptAccounts.Account account = ChatGptAccounts.active();
		boolean chatGpt = "chatgpt".equals(ModConfig.data.mode);
		CompletableFuture.runAsync(() -> {
			try {
				if (chatGpt) ChatGptAccounts.signOut(account);
				else if (previousToken != null) {
					HttpResponse<String> response = request("/api/disconnect", "DELETE", "{}", previousToken);
					if (response.statusCode() / 100 != 2 && response.statusCode() != 401) throw new Exception();
					class_310.method_1551().execute(() -> clearPairing());
				}
				// Reported even when there was no token to revoke.
				notify("Disconnected.", false);
			} catch (Exception exception) {
				notify("Could not revoke the connection. Try again when online.", true);
			} finally {
				class_310.method_1551().execute(() -> BUSY.set(false));
			}
		});
		return 1;
	}

	/**
	 * Blocking JSON request with a 45-second timeout; the Authorization header is added only when
	 * a token is given.
	 */
	private static HttpResponse<String> request(String path, String method, String body, String authToken)
			throws Exception {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(API_BASE + path)).timeout(Duration.ofSeconds(45))
				.header("Content-Type", "application/json").header("Accept", "application/json");
		if (authToken != null) builder.header("Authorization", "Bearer " + authToken);
		builder.method(method, HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		return HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/**
	 * Returns an empty object for unparsable text or a non-object JSON value, so callers can test
	 * with has() instead of catching.
	 */
	public static JsonObject parse(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException exception) {
			return new JsonObject();
		}
	}

	/**
	 * Uses a primitive "error" field, cut to 500 characters, and otherwise the caller's fallback.
	 */
	private static String error(JsonObject body, String fallback) {
		if (!body.has("error") || !body.get("error").isJsonPrimitive()) return fallback;
		String text = body.get("error").getAsString();
		return text.substring(0, Math.min(500, text.length()));
	}

	public static void openUrl(String text) {
		class_156.method_668().method_673(URI.create(text));
	}

	@Environment(EnvType.CLIENT)
	private record ApiModel(String id, String label) {
	}

	/**
	 * Returns null when the saved profile differs from the current one; a file without a profile
	 * entry defaults to the current one and passes. Provider and expiry are set as a side effect,
	 * and any read or parse failure returns null.
	 */
	private static String readSavedToken() {
		try (BufferedReader reader = Files.newBufferedReader(CONFIG, StandardCharsets.UTF_8)) {
			Properties properties = new Properties();
			properties.load(reader);
			if (!properties.getProperty("minecraftProfile", class_310.method_1551().method_1548().method_44717().toString())
					.equals(class_310.method_1551().method_1548().method_44717().toString())) return null;
			pairedProvider = properties.getProperty("provider", "API");
			pairedExpiry = Long.parseLong(properties.getProperty("expiresAt", "0"));
			return properties.getProperty("token");
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Clears the pairing in memory; saveToken then deletes the file because the token is null.
	 */
	private static void clearPairing() {
		token = null;
		pairedModels = List.of();
		pairedExpiry = 0;
		requestsRemaining = -1;
		connectionCheck = "Not connected";
		saveToken();
		revision++;
	}

	/**
	 * Writes the properties through ModConfig.atomicWrite; if saving fails, the token still works
	 * for this session and the user is told it was not stored.
	 */
	private static void saveToken() {
		try {
			if (token == null) Files.deleteIfExists(CONFIG);
			else {
				Properties properties = new Properties();
				properties.setProperty("token", token);
				properties.setProperty("minecraftProfile", class_310.method_1551().method_1548().method_44717().toString());
				properties.setProperty("provider", pairedProvider);
				properties.setProperty("expiresAt", Long.toString(pairedExpiry));
				StringWriter text = new StringWriter();
				properties.store(text, "ThatAI pairing token. Disconnect in the GUI to revoke.");
				ModConfig.atomicWrite(CONFIG, text.toString());
			}
		} catch (Exception exception) {
			notify("Connection works this session but could not be saved.", true);
		}
	}
}
