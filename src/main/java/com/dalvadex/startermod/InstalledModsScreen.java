/*
 * Lists jar files in the game directory's mods folder and lets the user search them, page through
 * them, and schedule each one to be turned on or off after a restart. scan builds the entries, and
 * init computes a scaled layout and re-adds the fixed controls. rebuildRows swaps only the per-row
 * controls when the query or the page changes. toggle and restart do their slow work on a
 * CompletableFuture worker and hand back through field_22787.execute, which clears busy, sets
 * status and re-runs init if this screen is still showing. Drawing and mouse input share one
 * scale, so hit-testing uses the same unscaled layout units.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class InstalledModsScreen extends class_437 {
    /**
     * status is drawn at the bottom of the panel, trimmed to fit. Each init sets it, and so do
     * toggle, restart and settings.
     */
    private final class_437 parent; private List<Entry> entries = List.of(); private String query = "", status = "Changes to mod files apply after restarting Minecraft.";
    /**
     * busy disables the actions while a background change runs. rows is the number of cards per
     * page, and x, y, w and h are in unscaled layout units.
     */
    private int page, x, y, w, h, rows; private float scale; private boolean busy;
    /**
     * Holds only the row cards, toggles and paging arrows. This lets rebuildRows remove them
     * without touching Back, Add mods, Relaunch or the search input.
     */
    private final List<ThatAiScreen.Control> controls = new ArrayList<>();
    public InstalledModsScreen(class_437 parent) { super(Ui.ui("Installed mods")); this.parent = parent; }

    private void scan() { var list = new ArrayList<Entry>(); Path mods = FabricLoader.getInstance().getGameDir().resolve("mods");
        // Only regular files are listed, and links are not followed. The cap of 500 applies before
        // the extension check, so other files also count toward it.
        try (var files = Files.list(mods)) { for (Path file : files.filter(candidate -> Files.isRegularFile(candidate, LinkOption.NOFOLLOW_LINKS)).limit(500).toList()) { String name = file.getFileName().toString(); if (!name.endsWith(".jar") && !name.endsWith(".jar.disabled")) continue;
            // The name falls back to the file name. If readMeta fails, or id or version is
            // missing, the exception is swallowed and the file is skipped.
            try { JsonObject meta = ModLibrary.readMeta(file); list.add(new Entry(file, meta.get("id").getAsString(), meta.has("name") ? meta.get("name").getAsString() : name, meta.get("version").getAsString(), name.endsWith(".jar"))); } catch (Exception ignored) {} } }
        catch (Exception exception) { status = "Could not read this instance's mods folder."; }
        // The enabled flag comes from the file name, is then replaced by ModToggles.desired, and is
        // finally replaced by a managed entry matching the name with or without ".disabled". If
        // the library throws, the ModToggles value stands.
        entries = list.stream().map(entry -> { boolean on = ModToggles.desired(FabricLoader.getInstance().getGameDir(), entry.path(), entry.enabled());
            try { for (ModLibrary.Managed managed : AddModsScreen.sharedLibrary().managed()) if (entry.path().getFileName().toString().equals(managed.file) || entry.path().getFileName().toString().equals(managed.file + ".disabled")) on = managed.enabled; } catch (Exception ignored) {}
            // Entries are sorted case-insensitively by name, so their order is stable across
            // rescans.
            return new Entry(entry.path(), entry.id(), entry.name(), entry.version(), on); }).sorted(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER)).toList(); }

    /**
     * Every init clears all widgets and rescans from disk. The scale drops below 1 only when the
     * screen is smaller than 540 by 350. For example, 800 by 300 gives scale 0.857, uw 933, uh
     * 350, w 650, h 332 and rows (332 - 142) / 44 = 4.
     */
    @Override protected void method_25426() { method_37067(); scan(); scale = Math.min(1, Math.min(field_22790 / 350f, field_22789 / 540f));
        int uw = Math.round(field_22789 / scale), uh = Math.round(field_22790 / scale); w = Math.min(650, uw - 24); h = Math.min(450, uh - 18); x = (uw - w) / 2; y = (uh - h) / 2; rows = Math.max(1, (h - 142) / 44);
        // Add mods and Relaunch get field_22763 set from !busy, and rebuildRows does the same for
        // the toggles.
        add("Back", x + w - 74, y + 14, 56, 24, () -> field_22787.method_1507(parent)); add("Add mods", x + w - 244, y + 14, 80, 24, () -> field_22787.method_1507(new AddModsScreen(this))).field_22763 = !busy;
        add("Relaunch", x + w - 156, y + 14, 76, 24, this::restart).field_22763 = !busy;
        // method_1852 restores the query after re-init. Each keystroke resets to page 0 and
        // rebuilds the rows.
        var input = method_37063(new ThatAiScreen.Input(x + 20, y + 53, w - 40, 24, "Search installed mods…")); input.method_1852(query); input.method_1863(value -> { query = value; page = 0; rebuildRows(); });
        rebuildRows(); }
    private ThatAiScreen.Control add(String text, int px, int py, int width, int height, Runnable action) { return method_37063(new ThatAiScreen.Control(px, py, width, height, () -> text, action)); }

    /**
     * Matching is a case-insensitive substring test on "name id", so an empty query shows every
     * entry.
     */
    private void rebuildRows() { controls.forEach(this::method_37066); controls.clear(); var visible = entries.stream().filter(entry -> (entry.name() + " " + entry.id()).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))).toList();
        // The page is clamped to the last page. With 9 matches and 4 rows, the highest page is 2,
        // and with no matches it is 0.
        page = Math.max(0, Math.min(page, Math.max(0, (visible.size() - 1) / rows)));
        for (int i = page * rows; i < Math.min(visible.size(), (page + 1) * rows); i++) { var entry = visible.get(i); int py = y + 92 + (i - page * rows) * 44; var row = method_37063(new ModCard(x + 18, py, w - 144, 38, entry.name(), entry.id(), () -> settings(entry)));
            // "restart needed" appears when the desired state differs from whether Fabric has that
            // id loaded right now.
            row.subtitle = () -> entry.version() + " · " + (entry.enabled() ? "Enabled" : "Disabled") + (entry.enabled() != FabricLoader.getInstance().isModLoaded(entry.id()) ? " · restart needed" : ""); controls.add(row);
            // These ids always show a disabled "Required" button.
            boolean required = Set.of("startermod", "thatai", "fabric-api", "fabricloader", "ias").contains(entry.id());
            var toggle = add(required ? "Required" : entry.enabled() ? "Turn off" : "Turn on", x + w - 118, py + 4, 98, 30, () -> toggle(entry)); toggle.field_22763 = !required && !busy; toggle.method_47400(class_7919.method_47407(Ui.ui(required ? "Required by this client" : "Applies after restarting Minecraft"))); controls.add(toggle); }
        var previous = add("‹", x + w - 94, y + h - 40, 32, 25, () -> { page--; rebuildRows(); }); previous.field_22763 = page > 0; controls.add(previous);
        var next = add("›", x + w - 56, y + h - 40, 32, 25, () -> { page++; rebuildRows(); }); next.field_22763 = (page + 1) * rows < visible.size(); controls.add(next); }

    /**
     * Walks the containing-mod chain to the top-level container, so a nested jar counts as its
     * outer mod.
     */
    private static ModContainer root(ModContainer mod) { while (mod.getContainingMod().isPresent()) mod = mod.getContainingMod().get(); return mod; }
    /**
     * The checks run on the calling thread. Any exception they throw becomes the status text and
     * no change is saved.
     */
    private void toggle(Entry entry) { try { Path mods = FabricLoader.getInstance().getGameDir().resolve("mods").toRealPath(), path = entry.path().toAbsolutePath().normalize();
        // A mod cannot be turned on while another entry with the same id is enabled.
        if (!entry.enabled() && entries.stream().anyMatch(other -> other.enabled() && other.id().equals(entry.id()))) throw new Exception("Another version of this mod is already enabled.");
        // Links are rejected, and so is any file whose real parent is not the real mods directory.
        if (Files.isSymbolicLink(entry.path()) || !path.getParent().toRealPath().equals(mods)) throw new Exception("Cannot change a linked mod file.");
        // When turning a mod off, needed collects its id plus the ids and provides of every loaded
        // mod nested inside it. Any other loaded mod that declares a DEPENDS on one of these
        // blocks the change, unless that mod's root is already listed as disabled.
        if (entry.enabled()) { var needed = new HashSet<String>(); needed.add(entry.id());
            for (var container : FabricLoader.getInstance().getAllMods()) if (root(container).getMetadata().getId().equals(entry.id())) { needed.add(container.getMetadata().getId()); needed.addAll(container.getMetadata().getProvides()); }
            for (var container : FabricLoader.getInstance().getAllMods()) if (!needed.contains(container.getMetadata().getId()) && entries.stream().noneMatch(other -> other.id().equals(root(container).getMetadata().getId()) && !other.enabled()))
                for (var dependency : container.getMetadata().getDependencies()) if (dependency.getKind() == ModDependency.Kind.DEPENDS && needed.contains(dependency.getModId())) throw new Exception("Turn off " + container.getMetadata().getName() + " first; it needs this mod."); }
        // Setting busy and re-running init disables the buttons before the worker starts. The
        // client reference is captured for use by the worker.
        busy = true; status = "Saving mod change…"; method_25426(); var client = field_22787;
        CompletableFuture.runAsync(() -> { try { var library = AddModsScreen.sharedLibrary(); var managed = library.managed().stream().filter(item -> path.getFileName().toString().equals(item.file) || path.getFileName().toString().equals(item.file + ".disabled")).findFirst();
                // Files the shared library manages are switched by project. Any other file goes
                // through ModToggles.schedule.
                if (managed.isPresent()) library.setEnabled(managed.get().project, !entry.enabled()); else ModToggles.schedule(FabricLoader.getInstance().getGameDir(), path, !entry.enabled());
                // The result returns on the client thread. init re-runs only if field_1755 is
                // still this screen.
                client.execute(() -> { busy = false; status = entry.name() + " will be " + (entry.enabled() ? "off" : "on") + " after restart."; if (client.field_1755 == this) method_25426(); }); }
            catch (Exception exception) { client.execute(() -> { busy = false; status = "Could not save change: " + exception.getMessage(); if (client.field_1755 == this) method_25426(); }); } }); }
        catch (Exception exception) { status = exception instanceof FileSystemException ? "This file is in use. Close Minecraft and toggle it in Modrinth." : exception.getMessage(); }
    }
    /**
     * Any other mod calls getConfigScreen reflectively. A failure or a result that is not a
     * class_437 falls through to the status message.
     */
    private void settings(Entry entry) { if (entry.id().equals("startermod") || entry.id().equals("thatai")) { q0044.open(new ModsScreen(this)); return; }
        try { Object screen = Class.forName("com.terraformersmc.modmenu.ModMenu").getMethod("getConfigScreen", String.class, class_437.class).invoke(null, entry.id(), this); if (screen instanceof class_437 next) { field_22787.method_1507(next); return; } } catch (Exception ignored) {}
        status = "No settings screen available. This mod may have its own keybind or need Mod Menu."; }

    /**
     * The busy guard stops a second restart. method_1592 is called on the client thread only after
     * RestartHelper.start returns.
     */
    private void restart() { if (busy) return; busy = true; status = "Preparing restart…"; method_25426(); var client = field_22787;
        CompletableFuture.runAsync(() -> { try { RestartHelper.start(FabricLoader.getInstance().getGameDir()); client.execute(client::method_1592); }
            catch (Exception exception) { client.execute(() -> { busy = false; status = "Restart unavailable. Close Minecraft and launch it in Modrinth."; if (client.field_1755 == this) method_25426(); }); } }); }

    /**
     * The background is drawn before the scale is pushed. Children get mouse positions divided by
     * scale, so hover states match the scaled layout.
     */
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) { StarField.draw(graphics, field_22789, field_22790, true); graphics.method_51448().pushMatrix(); graphics.method_51448().scale(scale, scale); Ui.surface(graphics, x, y, w, h, 18); Ui.title(graphics, "Installed mods", x + 20, y + 17); super.method_25394(graphics, (int) (mouseX / scale), (int) (mouseY / scale), delta); Ui.text(graphics, Ui.trim(status, w - 130), x + 20, y + h - 31, Ui.MUTED); graphics.method_51448().popMatrix(); }
    /**
     * Only the coordinates are scaled, and comp_4800 passes through unchanged.
     */
    private class_11909 scaled(class_11909 click) { return new class_11909(click.comp_4798() / scale, click.comp_4799() / scale, click.comp_4800()); }
    @Override public boolean method_25402(class_11909 click, boolean doubled) { return super.method_25402(scaled(click), doubled); }
    @Override public boolean method_25406(class_11909 click) { return super.method_25406(scaled(click)); }
    /**
     * The drag deltas are divided as well, so dragging stays in layout units.
     */
    @Override public boolean method_25403(class_11909 click, double dx, double dy) { return super.method_25403(scaled(click), dx / scale, dy / scale); }
    @Override public void method_25419() { field_22787.method_1507(parent); }
    @Environment(EnvType.CLIENT) private record Entry(Path path, String id, String name, String version, boolean enabled) {}
}
