/*
 * Enables or disables installed mod files, with a fallback for files the running game holds open.
 * `schedule` renames the file at once when it can. If the rename raises a file-system error, it
 * writes the wanted state and the file's digest to a properties plan and starts a helper JVM
 * running this class's `main`. That helper waits for the game process to exit, then calls `apply`,
 * which re-checks each file against its recorded digest before renaming it. `desired` lets callers
 * show the planned state rather than the file's current name.
 */
package com.dalvadex.startermod;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Enables or disables mod files; renames blocked by a locked file are recorded as a digest-verified plan that a helper process applies after the game exits. */
@Environment(EnvType.CLIENT)
public final class ModToggles {
    /**
     * The one helper process started by this JVM, kept so a live helper is not started twice.
     */
    private static Process helper;

    /**
     * Keys are enabled-form file names. Values are "on:" or "off:" plus the 128-hex-digit digest
     * from LibraryApplier.
     */
    private static Path plan(Path game) { return game.resolve("config/thatai-library/file-toggles.properties"); }

    /**
     * A missing plan file reads as an empty set of changes.
     */
    private static Properties read(Path game) throws Exception {
        Properties value = new Properties();
        if (Files.exists(plan(game))) try (InputStream stream = Files.newInputStream(plan(game))) { value.load(stream); }
        return value;
    }

    /**
     * Writes to a temporary file and moves it into place atomically, so readers see either the old
     * or the new plan. The `finally` removes the temp file if the move failed.
     */
    private static void save(Path game, Properties value) throws Exception {
        Path file = plan(game);
        Files.createDirectories(file.getParent());
        Path temp = Files.createTempFile(file.getParent(), "toggles-", ".tmp");
        try {
            try (OutputStream stream = Files.newOutputStream(temp)) { value.store(stream, "Explicit installed-mod changes"); }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Maps both forms to the enabled name, so "x.jar.disabled" and "x.jar" share one plan key.
     */
    private static String name(Path file) {
        String value = file.getFileName().toString();
        return value.endsWith(".disabled") ? value.substring(0, value.length() - 9) : value;
    }

    /**
     * A pending plan entry overrides the file's current state. If there is no entry, or the plan
     * cannot be read, the current state is returned.
     */
    public static boolean desired(Path game, Path mod, boolean actual) {
        try {
            String state = read(game).getProperty(name(mod));
            return state == null ? actual : state.startsWith("on:");
        } catch (Exception ignored) { return actual; }
    }

    public static synchronized void schedule(Path game, Path mod, boolean enabled) throws Exception {
        Path mods = game.resolve("mods").toRealPath();
        Path selected = mod.toAbsolutePath().normalize();
        if (Files.isSymbolicLink(mod) || !selected.getParent().toRealPath().equals(mods)) throw new Exception("Cannot change a linked or external mod file.");
        String id = name(mod);
        if (!valid(id)) throw new Exception("Unsupported mod filename.");
        Properties changes = read(game);
        boolean actual = mod.getFileName().toString().endsWith(".jar");
        // Asking for the state the file already has only drops any pending entry for it.
        if (actual == enabled) { changes.remove(id); save(game, changes); return; }
        Path destination = mods.resolve(id + (enabled ? "" : ".disabled"));
        if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) throw new Exception("Another copy already exists.");
        try {
            // The current state serves as the disable flag: an enabled file is disabled and a
            // disabled one is re-enabled.
            ModFileRenamer.change(mods, selected, actual);
            changes.remove(id);
            save(game, changes);
        } catch (FileSystemException locked) {
            changes.setProperty(id, (enabled ? "on:" : "off:") + LibraryApplier.digest(selected));
            save(game, changes);
            // If the helper cannot start, the entry is rolled back so the plan never promises a
            // change nobody will apply.
            try { startHelper(game); } catch (Exception exception) { changes.remove(id); save(game, changes); throw exception; }
        }
    }

    /**
     * Accepts only a plain `.jar` file name with no path separators, drive colon or NUL character,
     * and not the bare ".jar".
     */
    private static boolean valid(String name) {
        return name.endsWith(".jar") && !name.contains("/") && !name.contains("\\") && !name.contains(":")
                && name.indexOf(0) < 0 && !name.equals(".jar");
    }

    private static void startHelper(Path game) throws Exception {
        if (helper != null && helper.isAlive()) return;
        boolean windows = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win");
        Path java = Path.of(System.getProperty("java.home"), "bin", windows ? "javaw.exe" : "java");
        // The helper runs from the same JAR or directory this class was loaded from.
        String classPath = Path.of(ModToggles.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        helper = new ProcessBuilder(java.toString(), "-cp", classPath, ModToggles.class.getName(),
                game.toAbsolutePath().toString(), Long.toString(ProcessHandle.current().pid()))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(game.resolve("config/thatai-library/toggle-helper.log").toFile())).start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) return;
        Optional<ProcessHandle> handle = ProcessHandle.of(Long.parseLong(args[1]));
        // If the game process is already gone, the plan is applied immediately.
        if (handle.isPresent()) handle.get().onExit().join();
        apply(Path.of(args[0]));
    }

    public static void apply(Path game) throws Exception {
        if (!Files.exists(plan(game))) return;
        // The file lock makes concurrent `apply` calls, from the game or a helper, run one at a
        // time.
        try (FileChannel channel = FileChannel.open(plan(game).resolveSibling("toggle.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = channel.lock()) {
            Properties changes = read(game);
            Path mods = game.resolve("mods");
            // Iterates over a copy of the names because entries are removed inside the loop.
            for (String name : Set.copyOf(changes.stringPropertyNames())) {
                String state = changes.getProperty(name);
                // One malformed entry aborts the run; the remaining entries stay in the plan.
                if (!valid(name) || !state.matches("(on|off):[a-f0-9]{128}")) throw new Exception("Invalid mod toggle plan");
                boolean target = state.startsWith("on:");
                String digest = state.substring(state.indexOf(':') + 1);
                Path source = mods.resolve(name + (target ? ".disabled" : ""));
                Path destination = mods.resolve(name + (target ? "" : ".disabled"));
                if (Files.isSymbolicLink(mods) || Files.isSymbolicLink(source) || Files.isSymbolicLink(destination)) throw new Exception("Linked mod paths are unsupported");
                if (Files.exists(destination)) {
                    // A destination that exists while the source is gone and matches the digest
                    // means this change was already made, so the entry is just dropped.
                    if (!Files.exists(source) && LibraryApplier.digest(destination).equals(digest)) { changes.remove(name); save(game, changes); continue; }
                    throw new Exception("Mod file collision");
                }
                // If the source is missing or no longer matches the recorded digest, nothing more
                // is renamed.
                if (!Files.isRegularFile(source, LinkOption.NOFOLLOW_LINKS) || !LibraryApplier.digest(source).equals(digest)) throw new Exception("Mod file changed");
                ModFileRenamer.change(mods, source, !target);
                // Saves after each rename so that entries already done stay removed if a later one
                // throws.
                changes.remove(name); save(game, changes);
            }
        }
    }
}
