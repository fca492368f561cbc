/*
 * Holds client-side state for free look, flight, fullbright, the spectator toggle and click
 * teleport, and tick reconciles it every client tick. Flight and teleport act on field_1724 and,
 * when method_1576 returns an integrated server, repeat the change on the server thread for the
 * player with the same UUID. Flight and teleport enable are tied to the world they began in and
 * reset when it changes or field_1724 is null. Fullbright remembers whether it applied the effect,
 * so it only refreshes or removes its own.
 */
package com.dalvadex.startermod;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public final class PlayerControls {
	/**
	 * Angles captured when free look starts or the look key is first pressed.
	 */
	public static float yaw, pitch;
	private static boolean wasLooking;
	public static boolean flying;
	public static boolean teleportEnabled;
	/**
	 * field_7478 as it was before flight was enabled here, used to restore it when flight is
	 * turned off.
	 */
	private static boolean oldMayFly;
	private static Object flightWorld;
	private static boolean brightOwned;
	private static Object brightWorld;
	/**
	 * Game mode name to return to when leaving spectator.
	 */
	private static String previousMode = "survival";

	public static void freelook() {
		var client = class_310.method_1551();
		if (client.field_1724 != null) {
			yaw = client.field_1724.method_36454();
			pitch = client.field_1724.method_36455();
		}
		Modules.toggle("Freelook");
	}

	public static void tick() {
		var client = class_310.method_1551();
		if (client.field_1724 == null) {
			flying = false;
			flightWorld = null;
			teleportEnabled = false;
			return;
		}
		if (flightWorld != null && flightWorld != client.field_1687) {
			flying = false;
			flightWorld = null;
			teleportEnabled = false;
		}
		// Flags are reasserted every tick so flight persists even if something else clears them.
		if (flying) {
			client.field_1724.method_31549().field_7478 = true;
			client.field_1724.method_31549().field_7479 = true;
		}
		boolean looking = KeyBindings.looking();
		// Angles are captured only on the press edge, so they stay fixed while the key is held.
		if (looking && !wasLooking) {
			yaw = client.field_1724.method_36454();
			pitch = client.field_1724.method_36455();
		}
		wasLooking = looking;
		if (brightWorld != client.field_1687) {
			brightOwned = false;
			brightWorld = client.field_1687;
		}
		if (Modules.on("Fullbright")) {
			var brightness = client.field_1724.method_6112(class_1294.field_5925);
			// a longer effect came from elsewhere, so it is no longer ours to refresh or remove
			if (brightOwned && brightness != null && brightness.method_5584() > 260) brightOwned = false;
			// Applies 260 ticks and refreshes below 220, keeping its own effect between those
			// values; anything above 260 cannot be one it applied.
			if (brightness == null || brightOwned && brightness.method_5584() < 220) {
				client.field_1724.method_6092(new class_1293(class_1294.field_5925, 260, 0, false, false));
				brightOwned = true;
			}
		} else if (brightOwned) {
			client.field_1724.method_6016(class_1294.field_5925);
			brightOwned = false;
		}
	}

	public static void flight() {
		setFlight(!flying);
	}

	public static void setFlight(boolean flying) {
		var client = class_310.method_1551();
		// Skipping unchanged requests keeps oldMayFly from being overwritten by the state flight
		// itself set.
		if (client.field_1724 == null || flying == PlayerControls.flying) return;
		var abilities = client.field_1724.method_31549();
		if (flying) {
			oldMayFly = abilities.field_7478;
			flightWorld = client.field_1687;
		}
		PlayerControls.flying = flying;
		// Turning flight off keeps field_7478 true only if it was true before or method_68878 or
		// method_7325 return true; otherwise it becomes false.
		boolean mayFly = flying || oldMayFly || client.field_1724.method_68878() || client.field_1724.method_7325();
		boolean spectatorFly = flying || client.field_1724.method_7325();
		abilities.field_7478 = mayFly;
		abilities.field_7479 = spectatorFly;
		var server = client.method_1576();
		var uuid = client.field_1724.method_5667();
		// Changes are mirrored on the integrated server thread, then method_7355 is called on that
		// player.
		if (server != null) server.execute(() -> {
			var player = server.method_3760().method_14602(uuid);
			if (player != null) {
				player.method_31549().field_7478 = mayFly;
				player.method_31549().field_7479 = spectatorFly;
				player.method_7355();
			}
		});
		if (server == null && oldMayFly) client.field_1724.method_7355();
		if (!flying) flightWorld = null;
	}

	public static void phase() {
		var client = class_310.method_1551();
		if (client.field_1724 == null || client.method_1562() == null) return;
		// Records the current mode before switching to spectator, and sends the recorded mode when
		// already in spectator.
		if (!client.field_1724.method_7325()) previousMode = client.field_1761.method_2920().method_8381();
		client.method_1562().method_45730("gamemode " + (client.field_1724.method_7325() ? previousMode : "spectator"));
	}

	public static void toggleTeleport() {
		// Turning teleport off always works; turning it on requires q0061.require to pass.
		if (teleportEnabled || q0061.require("Teleport")) teleportEnabled = !teleportEnabled;
	}

	public static boolean teleportClick() {
		var client = class_310.method_1551();
		// Only acts while no screen is open, and returns true so the caller knows the click was
		// used.
		if (teleportEnabled && q0061.allows("Teleport") && client.field_1724 != null && client.field_1755 == null) {
			teleport();
			return true;
		}
		return false;
	}

	public static void teleport() {
		var client = class_310.method_1551();
		if (client.field_1724 == null || client.method_1562() == null) return;
		// Casts up to 64 blocks and gives up on a miss or a non-block hit.
		var hit = client.field_1724.method_5745(64.0, 0, false);
		if (!(hit instanceof class_3965 block) || hit.method_17783() == class_239.class_240.field_1333) return;
		// The destination is the block above the one that was hit, centered on x and z.
		var pos = block.method_17777().method_10084();
		double x = pos.method_10263() + .5, y = pos.method_10264(), z = pos.method_10260() + .5;
		// both the feet and head blocks above the target must be free of collision
		if (!client.field_1687.method_8320(pos).method_26220(client.field_1687, pos).method_1110()
				|| !client.field_1687.method_8320(pos.method_10084()).method_26220(client.field_1687, pos.method_10084()).method_1110())
			return;
		var server = client.method_1576();
		if (server != null) {
			var uuid = client.field_1724.method_5667();
			server.execute(() -> {
				var player = server.method_3760().method_14602(uuid);
				if (player != null) player.field_13987.method_14363(x, y, z, player.method_36454(), player.method_36455());
			});
		} else if (client.method_1562().method_2886().getRoot().getChild("tp") != null) {
			client.method_1562().method_45730(String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f", x, y, z));
		} else {
			client.field_1724.method_5814(x, y, z);
			client.field_1724.method_18799(class_243.field_1353);
		}
	}
}
