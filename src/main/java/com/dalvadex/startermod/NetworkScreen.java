/*
 * Shows a panel that either launches or points to a Cloudflare WARP install, and checks whether
 * this connection goes through WARP. method_25426 lays out three buttons; the check sends one
 * asynchronous HTTPS request to Cloudflare's trace endpoint, reads its warp= line, and posts the
 * resulting message back to the client thread. The render method then wraps and draws that message
 * below the buttons. busy and status are shared between the button labels, the check and
 * rendering.
 */
package com.dalvadex.startermod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Optional system WARP access with HTTPS Cloudflare verification. */
@Environment(EnvType.CLIENT)
public final class NetworkScreen extends class_437 {
	private static final Path APP = Path.of("C:\\Program Files\\Cloudflare\\Cloudflare WARP\\Cloudflare WARP.exe");
	private static final String GUIDE = "https://developers.cloudflare.com/warp-client/get-started/windows/";
	/**
	 * Redirects are not followed, so any response other than a direct 200 is reported as a failed
	 * check.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
			.followRedirects(HttpClient.Redirect.NEVER).build();

	private final class_437 parent;
	private int x, y, w;
	private boolean busy;
	private String status = "Connection not checked";

	public NetworkScreen(class_437 parent) {
		super(Ui.ui("Network"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		w = Math.min(390, field_22789 - 24);
		x = (field_22789 - w) / 2;
		// Centers the 220-pixel panel vertically but keeps it at least 8 pixels from the top; with
		// height 480, y is 130.
		y = Math.max(8, (field_22790 - 220) / 2);
		method_37063(new ThatAiScreen.Control(x + 18, y + 119, w - 36, 26,
				() -> Files.isRegularFile(APP) ? "Open Cloudflare WARP" : "Set up free Cloudflare WARP", () -> {
					// Without the app at APP, the button opens the setup guide in a browser
					// instead of launching anything.
					if (!Files.isRegularFile(APP)) {
						StarterModClient.openUrl(GUIDE);
						return;
					}
					try {
						new ProcessBuilder(APP.toString()).start();
						status = "Enable WARP in its window, then check below.";
					} catch (Exception exception) {
						status = "Could not open WARP. Open it from Start.";
					}
				}));
		method_37063(new ThatAiScreen.Control(x + 18, y + 152, (w - 44) / 2, 25, () -> busy ? "Checking…" : "Check connection",
				this::check));
		method_37063(new ThatAiScreen.Control(x + 26 + (w - 44) / 2, y + 152, (w - 44) / 2, 25, () -> "Back",
				() -> field_22787.method_1507(parent)));
	}

	private void check() {
		// busy drops repeat clicks until the pending check completes, so only one request is in
		// flight.
		if (busy)
			return;
		busy = true;
		status = "Checking this connection with Cloudflare…";
		class_310 client = field_22787;
		HTTP.sendAsync(
				HttpRequest.newBuilder(URI.create("https://www.cloudflare.com/cdn-cgi/trace"))
						.timeout(Duration.ofSeconds(8)).GET().build(),
				HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
					String next = "Could not check. Your network was not changed.";
					if (error == null && response.statusCode() == 200)
						next = switch (response.body().lines().filter(line -> line.startsWith("warp="))
								.map(line -> line.substring(5).trim()).findFirst().orElse("")) {
							case "on", "plus" -> "WARP active on this connection";
							case "off" -> "WARP is off on this connection";
							default -> "Connection status unavailable";
						};
					String done = next;
					// The callback runs on an HTTP client thread, so busy and status are updated
					// through client.execute on the client thread.
					client.execute(() -> {
						busy = false;
						status = done;
					});
				});
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		if (ModConfig.data.menuBlur && field_22787.field_1687 != null)
			method_57734(context);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(0, 0, field_22789, field_22790, 0x99000000);
		StarField.draw(context, field_22789, field_22790, field_22787.field_1687 == null);
		Ui.surface(context, x, y, w, 220, 18);
		Ui.title(context, "Network", x + 18, y + 18);
		Ui.text(context, "Cloudflare WARP · optional Windows client", x + 18, y + 43, Ui.MUTED);
		int textY = y + 65;
		for (class_5481 line : Ui.lines(
				"Install WARP once, then use its app to connect or reconnect. It protects your PC's connection, including Minecraft. Changing networks may interrupt a server session.",
				w - 36)) {
			context.method_51430(field_22793, line, x + 18, textY, Ui.MUTED, false);
			textY += 12;
		}
		super.method_25394(context, mouseX, mouseY, delta);
		// The status text starts at a fixed offset below the buttons and wraps at the panel's
		// inner width, 12 pixels per line.
		int statusY = y + 188;
		for (class_5481 line : Ui.lines(status, w - 36)) {
			context.method_51430(field_22793, line, x + 18, statusY, Ui.WHITE, false);
			statusY += 12;
		}
	}

	@Override
	public void method_25419() {
		// Escape calls ScreenClose.closeAll() instead of returning to parent; only Back returns to
		// parent.
		ScreenClose.closeAll();
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
