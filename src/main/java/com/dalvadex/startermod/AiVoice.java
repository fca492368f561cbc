/*
 * Runs a hands-free voice loop: dictated text is sent as a question, and the streamed reply is cut
 * into sentences that are queued and spoken one at a time on a background task. Once the whole
 * reply has been spoken, listening resumes after a short pause. All state is static, and a
 * generation counter makes speech callbacks from an older session do nothing. Callers feed
 * progress and complete with the growing reply while awaiting is set, and call tick regularly to
 * resume listening or shut down. draw and hit render and hit-test the round indicator near the
 * right edge.
 */
package com.dalvadex.startermod;

import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class AiVoice {
	public static boolean active, speaking;
	public static String status = "Voice \u00b7 Y", transcript = "";
	private static boolean awaiting, replyDone;
	/**
	 * Volatile because the async speech task reads it; activate and stop bump it, so any task
	 * holding an older value exits or skips its callback.
	 */
	private static volatile int generation;
	/**
	 * Index in the reply up to which text has already been queued; listen resets it for each new
	 * question.
	 */
	private static int spokenEnd;
	/**
	 * Config id captured at activation; tick stops voice once the active config id no longer
	 * matches.
	 */
	private static String chatId;
	/**
	 * Time in milliseconds at which tick restarts listening; 0 means no restart is pending.
	 */
	private static long resumeAt;
	private static final ArrayDeque<String> queue = new ArrayDeque<>();

	public static void toggle() {
		if (active) stop("Voice off \u00b7 Y");
		else activate();
	}

	public static void activate() {
		if (VoiceCalls.active()) {
			StarterModClient.notify("End your friend call before AI voice", false);
			return;
		}
		if (!q0044.active()) {
			q0044.prompt(new ThatAiScreen(null));
			return;
		}
		if (active) return;
		if (!StarterModClient.connected()) {
			ThatAiScreen.openPage(3);
			return;
		}
		if (StarterModClient.busy()) {
			StarterModClient.notify("Wait for the current reply before starting voice.", false);
			return;
		}
		// Cancels any dictation already running so listen starts a fresh one.
		Dictation.cancel();
		active = true;
		generation++;
		chatId = ModConfig.active().id;
		transcript = "";
		listen();
	}

	private static void listen() {
		if (!active) return;
		status = "Listening";
		replyDone = false;
		spokenEnd = 0;
		resumeAt = 0;
		// A sleep phrase ends voice mode; any other text is sent as a question, and a send result
		// other than 1 stops with an error.
		Dictation.start(text -> {
			if (!active) return;
			if (LocalCommandParser.sleep(text)) {
				idle();
				return;
			}
			transcript = text;
			status = "Thinking";
			awaiting = true;
			if (StarterModClient.ask(text) != 1) stop("Could not send \u00b7 check Connection");
		});
	}

	public static void progress(String reply) {
		if (!active || !awaiting) return;
		// speak each finished sentence while the reply is still streaming
		int split = spokenEnd;
		// Finds the last sentence end followed by whitespace. For "Hi there. How are" from 0, the
		// '.' at 8 gives split 9 and queues "Hi there."; a final '.' with nothing after it waits
		// for complete.
		for (int i = spokenEnd; i < reply.length() - 1; i++)
			if (".!?".indexOf(reply.charAt(i)) >= 0 && Character.isWhitespace(reply.charAt(i + 1)))
				split = i + 1;
		if (split > spokenEnd) {
			enqueue(reply.substring(spokenEnd, split));
			spokenEnd = split;
		}
	}

	public static void complete(String reply) {
		if (!active || !awaiting) return;
		// Queues the remaining tail, including a last sentence that had no trailing whitespace.
		if (spokenEnd < reply.length()) enqueue(reply.substring(spokenEnd));
		replyDone = true;
		awaiting = false;
		pump();
	}

	private static void enqueue(String text) {
		// Drops `, *, _ and # and replaces URLs with "link"; text that ends up empty is skipped,
		// but pump still runs so a finished reply can reach Ready.
		text = text.replaceAll("[`*_#]", "").replaceAll("https?://\\S+", "link").trim();
		if (!text.isEmpty()) queue.add(text);
		pump();
	}

	private static void pump() {
		if (!active || speaking) return;
		if (queue.isEmpty()) {
			if (replyDone) {
				status = "Ready";
				// After the last chunk of a finished reply, tick restarts listening 450 ms later.
				resumeAt = System.currentTimeMillis() + 450;
			}
			return;
		}
		var text = queue.removeFirst();
		int session = generation;
		speaking = true;
		status = "Speaking";
		CompletableFuture.runAsync(() -> {
			try {
				if (session != generation) return;
				// The supplier turns false once generation moves on, so speech can check whether
				// its session is still current.
				WindowsSpeech.speak(text, () -> session == generation);
				// The completion is posted to the client thread, where speaking is cleared and the
				// next queued chunk is started.
				class_310.method_1551().execute(() -> {
					if (session != generation) return;
					speaking = false;
					pump();
				});
			} catch (Exception e) {
				class_310.method_1551().execute(() -> {
					if (session != generation) return;
					stop("Speech output unavailable");
					StarterModClient.notify("Speech output failed. Check your Windows output device, then restart voice.", true);
				});
			}
		});
	}

	public static void tick() {
		if (active && (class_310.method_1551().field_1724 == null || !ModConfig.active().id.equals(chatId))) {
			stop("Voice off");
			return;
		}
		// If a reply or game action is still busy, resumeAt stays set and the check repeats on the
		// next tick.
		if (active && resumeAt > 0 && System.currentTimeMillis() >= resumeAt && !StarterModClient.busy() && !GameActions.busy()) {
			resumeAt = 0;
			listen();
		}
	}

	public static void idle() {
		stop("Voice off \u00b7 Y");
	}

	public static void microphoneFailed(String hint) {
		if (!active) return;
		stop("Mic needs attention");
		Dictation.hint = hint;
		StarterModClient.notify(hint, true);
	}

	public static void requestFailed() {
		if (active && awaiting) stop("Reply failed \u00b7 check Connection");
	}

	public static void stop(String state) {
		// Bumping generation first turns every pending speech callback into a no-op.
		generation++;
		active = speaking = awaiting = replyDone = false;
		resumeAt = 0;
		queue.clear();
		Dictation.cancel();
		WindowsSpeech.stop();
		status = state;
		StarterModClient.revision++;
	}

	public static void draw(class_332 g, int right) {
		int x = right - 34, y = 77;
		double time = System.nanoTime() / 1_000_000_000D;
		// While listening, mic level is scaled by 14 and capped at 1 (level 0.05 gives 0.7);
		// otherwise it is 0.45 when speaking, 0.16 when active and idle, and 0 when off.
		float signal = Dictation.listening ? Math.min(1, Dictation.level * 14) : speaking ? .45f : active ? .16f : 0;
		int glow = (int) (2 + signal * 4 + (active ? Math.sin(time * 3) * 1.5 : 0));
		Ui.rounded(g, x - 24 - glow, y - 24 - glow, 48 + glow * 2, 48 + glow * 2, 24 + glow, 0x18FFFFFF);
		Ui.box(g, x - 23, y - 23, 46, 46, 23, 0xF0101015, active ? Ui.ACCENT : 0xFF55555F);
		Ui.rounded(g, x - 19, y - 19, 38, 38, 19, active ? 0xFF2B2B33 : 0xFF19191F);
		for (int i = 0; i < 5; i++) {
			// When active, a bar is 4 plus up to 4 + 19·signal scaled by a wave between 0.45 and
			// 1, so at signal 1 it reaches 27; when off, a fixed 4-9-15-9-4 profile is used.
			int wave = active ? 4 + (int) ((4 + signal * 19) * (.45 + .55 * Math.sin(time * 5 + i * .8))) : new int[]{4, 9, 15, 9, 4}[i];
			Ui.rounded(g, x - 10 + i * 4, y - wave / 2, 2, wave, 1, active ? 0xFFF4F4F8 : Ui.MUTED);
		}
		String text = Dictation.transcribing && active ? "Transcribing" : status;
		// Longer statuses would overflow the 138-pixel pill.
		if (text.length() > 23) text = "Voice \u00b7 check chat";
		// The ring is still drawn while ThatAiScreen is open; only the status pill is skipped.
		if (class_310.method_1551().field_1755 instanceof ThatAiScreen) return;
		Ui.box(g, right - 148, y + 28, 138, 20, 10, 0xE80C0C10, 0xFF3C3C46);
		Ui.center(g, text, right - 79, y + 34, active ? Ui.WHITE : Ui.MUTED);
	}

	public static boolean hit(double x, double y, int right) {
		return x >= right - 60 && x <= right - 8 && y >= 50 && y <= 128;
	}
}
