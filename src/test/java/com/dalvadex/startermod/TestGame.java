package com.dalvadex.startermod;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;
import net.minecraft.class_320;

/** Test set-up: temp config and game folders for the loader stand-in, and the client with a signed-in session. */
final class TestGame {
    static Path dir;

    static synchronized class_310 boot() {
        if (class_310.method_1551() != null) return class_310.method_1551();
        try { dir = Files.createTempDirectory("thatai-test"); Files.createDirectories(dir.resolve("config")); Files.createDirectories(dir.resolve("mods")); }
        catch (Exception e) { throw new IllegalStateException(e); }
        FabricLoader.Holder.instance = new FabricLoader() {
            @Override public Collection<ModContainer> getAllMods() { return List.of(); }
            @Override public Path getConfigDir() { return dir.resolve("config"); }
            @Override public Path getGameDir() { return dir; }
        };
        return new class_310(new class_320("Steve", UUID.fromString("00000000-0000-4000-8000-000000000001"), "session-token"));
    }

    /** Puts q0044 in the state a checked licence of this tier leaves; the check itself stays in force. */
    static void licensed(String tier) {
        boot();
        set("loaded", true); set("active", true); set("expiresAt", 0L); set("tier", tier);
        set("profile", class_310.method_1551().method_1548().method_44717().toString().replace("-", ""));
    }

    static void set(String name, Object value) {
        try { Field f = q0044.class.getDeclaredField(name); f.setAccessible(true); f.set(null, value); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }
}
