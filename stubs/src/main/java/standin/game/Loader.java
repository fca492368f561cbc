// Stands in for Fabric Loader (Knot): finds every fabric.mod.json on the class path (the mod's jar or classes
// folder) and in the game's mods/ jars, applies the mods' mixin configs with the real sponge-mixin, and starts the stand-in game
// (standin.game.host.Console) in a class loader of its own that passes each class through the mixin
// transformer; inside it, host.Mods offers the mods through FabricLoader and calls their client entrypoints.
// The access widener needs no step here: the one member it opens (class_1921.method_75940) is public in
// the stand-in.
package standin.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Loader {
    private static Game game;

    private Loader() {}

    /** One game per process, as Mixin's state is global: a second call returns the running game. */
    public static synchronized Game start(Path gameDir) throws Exception {
        if (game != null) return game;
        // The console site's account check reads this process's join record, so a try asks the start for it here
        // (stand-in only): -Dstandin.accountcheck=<port>, with -Dthatai.console=http://127.0.0.1:<port>/api/account.
        if (System.getProperty("standin.accountcheck") != null) standin.console.AccountCheck.start(Integer.getInteger("standin.accountcheck"));
        Files.createDirectories(gameDir.resolve("config"));
        Files.createDirectories(gameDir.resolve("mods"));
        List<String> mods = new ArrayList<>();
        for (URL url : Collections.list(Loader.class.getClassLoader().getResources("fabric.mod.json")))
            try (InputStream in = url.openStream()) { mods.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
        // The jars in mods/ are loaded mods too (their metadata; the mods manager's jars carry no code).
        try (var jars = Files.newDirectoryStream(gameDir.resolve("mods"), "*.jar")) {
            for (Path jar : jars) try (var zip = new java.util.zip.ZipFile(jar.toFile())) {
                var entry = zip.getEntry("fabric.mod.json");
                if (entry != null) try (InputStream in = zip.getInputStream(entry)) { mods.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            }
        }

        MixinBootstrap.init();
        for (String mod : mods) {
            var json = JsonParser.parseString(mod).getAsJsonObject();
            if (json.has("mixins")) for (JsonElement config : json.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        }
        // Knot moves Mixin through its start phases the same way once the configs are in.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        ClassLoader loader = new GameClassLoader(Loader.class.getClassLoader(), MixinHost.factory.createTransformer());
        MixinHost.game = loader;
        return game = new Game(loader, call(loader, Class.forName("standin.game.host.Console", true, loader), "boot", gameDir, mods));
    }

    /**
     * The running game. Its classes live in {@link #classLoader()}, apart from the caller's, so a test or
     * jshell reaches them by reflection ({@link #type(String)}), e.g. to set q0044's licence state before
     * driving the console.
     */
    public record Game(ClassLoader classLoader, Object console) {
        /** Runs one player line (as typed at the start's console) and returns what the player then sees. */
        public String run(String line) { return (String) call(classLoader, console, "run", line); }

        /** False once the game asked to close (its quit button, a restart). */
        public boolean running() { return (Boolean) call(classLoader, console, "running"); }

        /** Closes the game: the mods' stopping events run. */
        public void stop() { call(classLoader, console, "stop"); }

        public Class<?> type(String name) throws ClassNotFoundException { return Class.forName(name, true, classLoader); }
    }

    /** Calls into the game (a method of target, or a static one when target is a class) with the game's loader as context loader meanwhile, as Knot's game thread has. */
    private static Object call(ClassLoader loader, Object target, String name, Object... args) {
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            for (Method m : type.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(target, args);
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            thread.setContextClassLoader(before);
        }
    }
}
