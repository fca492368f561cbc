package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The digest that guards staged library changes, and ModToggles' plan of renames kept for after the game exits. */
class LibraryTest {
    @TempDir Path game;

    @Test
    void digestIsLowercaseSha512() throws Exception {
        Path file = Files.writeString(game.resolve("abc"), "abc");
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                LibraryApplier.digest(file));
    }

    @Test
    void modTogglesPlan() throws Exception {
        Path mods = Files.createDirectories(game.resolve("mods"));
        Path a = Files.writeString(mods.resolve("a.jar"), "a"), b = Files.writeString(mods.resolve("b.jar.disabled"), "b");
        Path plan = game.resolve("config/thatai-library/file-toggles.properties");
        Files.createDirectories(plan.getParent());
        Properties entries = new Properties();
        entries.setProperty("a.jar", "off:" + LibraryApplier.digest(a));
        try (OutputStream out = Files.newOutputStream(plan)) { entries.store(out, null); }
        // A pending entry overrides the state on disk.
        assertFalse(ModToggles.desired(game, a, true));
        ModToggles.apply(game);
        assertTrue(Files.exists(mods.resolve("a.jar.disabled")) && !Files.exists(a));
        assertTrue(ModToggles.desired(game, mods.resolve("a.jar.disabled"), true)); // entry done and dropped
        // A file changed since it was scheduled is not renamed and its entry stays.
        entries.clear();
        entries.setProperty("b.jar", "on:" + "0".repeat(128));
        try (OutputStream out = Files.newOutputStream(plan)) { entries.store(out, null); }
        assertEquals("Mod file changed", assertThrows(Exception.class, () -> ModToggles.apply(game)).getMessage());
        assertTrue(Files.exists(b) && ModToggles.desired(game, b, false));
        // An unlocked file is renamed at once, and asking for it cancels the pending entry.
        ModToggles.schedule(game, b, true);
        assertTrue(Files.exists(mods.resolve("b.jar")) && !Files.exists(b));
        assertFalse(ModToggles.desired(game, mods.resolve("b.jar"), false));
        Path outside = Files.writeString(game.resolve("c.jar"), "c");
        assertThrows(Exception.class, () -> ModToggles.schedule(game, outside, false));
    }
}
