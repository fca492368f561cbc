/*
 * Browses Modrinth results or the mods already in the instance, four rows per page, and lets the
 * player add a mod or flip a managed one on or off for the next launch. The screen lays everything
 * out in virtual units that are scaled down on short windows, and rebuilds all controls from its
 * fields after every state change. Searches, installs, local scans and restart preparation run off
 * the client thread. Each result is handed back through the game's execute queue, and the busy
 * flag blocks new actions until it arrives. One lazily built ModLibrary is shared by every
 * instance of the screen.
 */
package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

/** Library browser for adding, listing and toggling mods. */
@Environment(EnvType.CLIENT)
public final class AddModsScreen extends class_437 {
	/**
	 * Created once by sharedLibrary() and then reused, so every screen sees the same managed
	 * state.
	 */
	private static ModLibrary library;
	/**
	 * Synchronized so two callers cannot both see null and build two libraries. A failed build
	 * leaves the field null, and the next call tries again.
	 */
	public static synchronized ModLibrary sharedLibrary() throws Exception {
		if (library == null) {
			Map<String, String> loaded = new HashMap<>();
			for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
				loaded.put(container.getMetadata().getId(), container.getMetadata().getVersion().getFriendlyString());
			}
			// Added under the key "java" next to the mod ids, so checks against loaded versions
			// can also test the Java specification level.
			loaded.put("java", System.getProperty("java.specification.version"));
			library = new ModLibrary(FabricLoader.getInstance().getGameDir(), loaded);
		}
		return library;
	}
	private final class_437 parent;
	private ThatAiScreen.Input input;
	private List<ModLibrary.Project> projects = List.of();
	private int x, y, w, h, offset, total;
	private float scale = 1F;
	private String query = "", status = "Browse compatible Fabric 1.21.11 mods.";
	private boolean busy, installed, first = true;
	private long generation;
	public AddModsScreen(class_437 parent) { super(Ui.ui("Add mods")); this.parent = parent; }
	public AddModsScreen(class_437 parent, boolean installedOnly) { this(parent); installed = installedOnly; }
	@Override
	protected void method_25426() {
		// The text is read before the rebuild, because the field is replaced below and typed text
		// would otherwise be lost.
		if (input != null) query = input.method_1882();
		method_37067();
		// Below 360 pixels of height the whole layout shrinks. For example, a height of 270 gives
		// a scale of 0.75, a virtual height of 360 and a panel height of min(344, 344) = 344,
		// centred at y = 8.
		scale = Math.min(1F, field_22790 / 360F);
		int vw = Math.round(field_22789 / scale), vh = Math.round(field_22790 / scale);
		w = Math.min(570, vw - 24); h = Math.min(344, vh - 16);
		x = (vw - w) / 2; y = (vh - h) / 2;
		try {
			library = sharedLibrary();
			// The last apply's result stands until the first load answers; later statuses are not hidden.
			if (!library.notice().isEmpty() && generation <= 1 && (first || busy)) status = library.notice();
		} catch (Exception e) { status = e.getMessage(); }
		add("Back", x + w - 60, y + 14, 44, 22, () -> field_22787.method_1507(parent));
		input = method_37063(new ThatAiScreen.Input(x + 23, y + 51, w - 125, 23, "Search Modrinth…"));
		input.method_1852(query); input.method_1880(100);
		add("Search", x + w - 89, y + 49, 72, 25, () -> { query = input.method_1882(); installed = false; offset = 0; fetch(); });
		String[] labels = {"Popular", "Building", "Performance", "Utility", "Installed"};
		String[] filters = {"", "schematic", "optimization", "inventory", ""};
		for (int i = 0; i < labels.length; i++) {
			int n = i;
			ThatAiScreen.Control chip = add(labels[i], x + 16 + i * 89, y + 82, 84, 22, () -> {
				// Chip 4 lists installed mods from local state. The other chips run a remote
				// search, using their filter word as the query ("" for Popular).
				query = filters[n]; input.method_1852(query); offset = 0; installed = n == 4; if (installed) showInstalled(); else fetch();
			});
			chip.field_22763 = !busy;
			chip.ghost = true; chip.selected = () -> n == 4 && installed;
		}
		for (int i = 0; i < projects.size(); i++) {
			ModLibrary.Project project = projects.get(i);
			int oy = y + 115 + i * 42;
			// Both lookups are captured at rebuild time, so the labels stay as they are until the
			// next rebuild. The toggle state below is read live instead.
			var managed = library == null ? null : library.get(project.id());
			var local = library == null ? null : library.local(project.id());
			ModCard row = method_37063(new ModCard(x + 16, oy, w - 104, 38, project.title(),
					project.id(), () -> field_22787.method_1507(new ModDetailScreen(this, project, local))));
			row.ghost = true;
			row.subtitle = () -> Ui.trim(managed != null ? library.status(project.id())
					: local != null ? "Installed in mods folder · " + local.version() : project.description(), w - 135);
			// Unmanaged and absent gives "Add". Unmanaged but present in the mods folder gives a
			// disabled "Installed". Managed mods show "On" or "Off".
			ThatAiScreen.Control action = add(managed == null ? (local == null ? "Add" : "Installed") : managed.enabled ? "On" : "Off",
					x + w - 79, oy + 5, 62, 26, () -> change(project));
			action.toggle = managed == null ? null : () -> library.get(project.id()).enabled;
			action.field_22763 = !busy && library != null && (managed != null || local == null);
			action.method_47400(class_7919.method_47407(Ui.ui(managed == null
					? (local == null ? "Download with required dependencies. Restart needed." : "Already in your mods folder")
					: library.status(project.id()) + " · applies after exit")));
		}
		add("Relaunch", x + w - 176, y + h - 39, 79, 24, () -> {
			if (busy) return; busy = true; status = "Preparing restart…"; var game = field_22787;
			// The restart is prepared off the client thread. Only a failure resets busy and
			// rebuilds, so the player can try again.
			CompletableFuture.runAsync(() -> {
				try { RestartHelper.start(FabricLoader.getInstance().getGameDir());
					game.execute(game::method_1592);
				} catch (Exception ignored) { game.execute(() -> { busy = false; status = "Restart could not be prepared. Your game is still open."; method_25426(); }); }
			});
		}).field_22763 = !busy;
		// Paging moves in steps of 4 to match the four rows. "›" is disabled once offset + 4
		// reaches total, for example offset 8 with total 12.
		add("‹", x + w - 86, y + h - 39, 30, 24, () -> { offset = Math.max(0, offset - 4); if (installed) showInstalled(); else fetch(); })
				.field_22763 = !busy && offset > 0;
		add("›", x + w - 50, y + h - 39, 30, 24, () -> { offset += 4; if (installed) showInstalled(); else fetch(); })
				.field_22763 = !busy && offset + 4 < total;
	}

	private ThatAiScreen.Control add(String label, int x, int y, int w, int h, Runnable action) {
		return method_37063(new ThatAiScreen.Control(x, y, w, h, () -> label, action));
	}

	/**
	 * The first tick starts the initial load, either a local scan for the Installed view or a
	 * search.
	 */
	@Override public void method_25393() {
		if (first) {
			first = false;
			if (installed) {
				busy = true; var game = field_22787;
				CompletableFuture.runAsync(() -> { try { if (library != null) library.scanLocal(); } catch (Exception ignored) {} })
						.thenRun(() -> game.execute(() -> { busy = false; if (game.field_1755 == this) showInstalled(); }));
			} else fetch();
		}
	}

	/**
	 * Builds the Installed list locally, with no network call. Managed entries come first. Mods
	 * found in the folder are then added unless a managed entry already has the same mod id, and
	 * their project id gets a "local:" prefix.
	 */
	private void showInstalled() {
		if (library == null) return;
		List<ModLibrary.Project> items = new ArrayList<>();
		var tracked = library.managed();
		for (var item : tracked) items.add(new ModLibrary.Project(item.project, item.title, library.status(item.project), item.project));
		for (var local : library.localMods()) if (tracked.stream().noneMatch(item -> item.modId.equals(local.id())))
			items.add(new ModLibrary.Project("local:" + local.id(), local.title(),
					local.version() + " · " + (local.running() ? "Loaded" : "Installed · restart required"), local.id()));
		// The offset is clamped to the start of the last page. With 9 items, (8 / 4) * 4 = 8. With
		// 0 items, -1 / 4 truncates to 0, so the offset becomes 0.
		total = items.size(); offset = Math.min(offset, Math.max(0, ((total - 1) / 4) * 4));
		projects = items.stream().skip(offset).limit(4).toList();
		status = total == 0 ? "No mods found in this instance." : "Includes your existing mods. Loaded mods cannot be unloaded live.";
		method_25426();
	}

	private void fetch() {
		// The generation number, query and offset are captured before the async call, so later
		// edits cannot change this request.
		if (busy) return; busy = true; long id = ++generation; String search = query; int next = offset;
		status = "Searching Fabric 1.21.11 mods…"; method_25426(); var game = class_310.method_1551();
		CompletableFuture.supplyAsync(() -> {
			try { if (library != null) { try { library.scanLocal(); } catch (Exception ignored) {} }
				return ModLibrary.search(search, next); }
			catch (Exception e) { throw new CompletionException(e); }
		}).whenComplete((page, error) -> game.execute(() -> {
			// An answer whose generation is no longer current is dropped, and busy stays unchanged
			// for it.
			if (id != generation) return; busy = false;
			if (error != null) { status = "Search unavailable. Check your connection and retry."; projects = List.of(); total = 0; }
			else { projects = page.projects(); total = page.total();
				status = total + " matching mods · stable releases only for installation"; }
			if (game.field_1755 == this) method_25426();
		}));
	}

	/**
	 * Installs the project when the library does not manage it yet, and otherwise flips its
	 * enabled flag. Either way, the change only takes effect after a relaunch.
	 */
	private void change(ModLibrary.Project project) {
		if (busy || library == null) return; busy = true;
		status = "Checking dependencies and downloading verified files…"; method_25426(); var game = class_310.method_1551();
		CompletableFuture.supplyAsync(() -> {
			try { var existing = library.get(project.id());
				if (existing == null) return library.install(project);
				library.setEnabled(project.id(), !existing.enabled);
				return "Ready. Select Relaunch to apply.";
			} catch (Exception e) {
				// Any exception becomes the status text, so the future always completes with a
				// message and busy is always cleared.
				return e.getMessage() == null ? "Could not change this mod. Existing files were preserved." : e.getMessage();
			}
		}).thenAccept(result -> game.execute(() -> { busy = false; status = result; if (game.field_1755 == this) method_25426(); }));
	}

	@Override public void method_25420(class_332 g, int mx, int my, float d) { if (ModConfig.data.menuBlur && field_22787.field_1687 != null) method_57734(g); }
	@Override public void method_25394(class_332 g, int mx, int my, float d) {
		g.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
		StarField.draw(g, field_22789, field_22790, field_22787.field_1687 == null);
		// Drawing uses the same scale as the layout. The mouse position passed to the widgets is
		// divided by the scale to match.
		g.method_51448().pushMatrix(); g.method_51448().scale(scale, scale);
		Ui.surface(g, x, y, w, h, 18);
		Ui.title(g, "Add mods", x + 18, y + 14);
		Ui.text(g, "Modrinth · Fabric 1.21.11 · restart required", x + 18, y + 33, Ui.MUTED);
		Ui.box(g, x + 16, y + 46, w - 115, 30, 12, 0xFF141414, 0xFF303030);
		super.method_25394(g, Math.round(mx / scale), Math.round(my / scale), d);
		if (projects.isEmpty()) Ui.center(g, busy ? "Loading…" : "Search above, or browse a category", x + w / 2, y + 169, Ui.MUTED);
		int line = y + h - 42;
		// Wrapped status lines are drawn at 11-pixel steps until they would go past the bottom of
		// the panel.
		for (class_5481 wrapped : Ui.lines(status, w - 200)) {
			if (line > y + h - 10) break;
			g.method_51430(field_22793, wrapped, x + 18, line, Ui.MUTED, false);
			line += 11;
		}
		g.method_51448().popMatrix();
	}

	/**
	 * Mouse events are converted into virtual coordinates, so clicks and drags hit the scaled
	 * widgets where they are drawn.
	 */
	private class_11909 scaled(class_11909 event) {
		return new class_11909(event.comp_4798() / scale, event.comp_4799() / scale, event.comp_4800());
	}
	@Override public boolean method_25402(class_11909 event, boolean doubled) { return super.method_25402(scaled(event), doubled); }
	@Override public boolean method_25406(class_11909 event) { return super.method_25406(scaled(event)); }
	@Override public boolean method_25403(class_11909 event, double dx, double dy) { return super.method_25403(scaled(event), dx / scale, dy / scale); }
	@Override public boolean method_25404(class_11908 event) {
		// Enter while the search field has focus runs the same search as the Search button.
		if (event.comp_4795() == GLFW.GLFW_KEY_ENTER && input.method_25370()) { query = input.method_1882(); installed = false; offset = 0; fetch(); return true; }
		return super.method_25404(event);
	}
	@Override public void method_25419() { field_22787.method_1507(parent); }
	@Override public boolean method_25421() { return false; }
}
