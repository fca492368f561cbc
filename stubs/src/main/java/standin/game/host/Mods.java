// Stands in for Fabric Loader's view of the loaded mods, inside the game: FabricLoader's instance (config
// and game folders, the mods with their metadata: the ones whose fabric.mod.json the loader found, plus
// Minecraft, Fabric Loader, Java and Fabric API), and the mods' client entrypoints.
package standin.game.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.*;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;

final class Mods {
    private Mods() {}

    /** Offers the mods through FabricLoader; returns the client entrypoints to call as the client starts. */
    static Runnable install(Path gameDir, List<String> modJsons) {
        List<JsonObject> mods = modJsons.stream().map(json -> JsonParser.parseString(json).getAsJsonObject()).toList();
        int java = Runtime.version().feature();
        List<ModContainer> containers = new ArrayList<>(List.of(
                container("minecraft", "Minecraft", "1.21.11", List.of(), List.of()),
                container("fabricloader", "Fabric Loader", "0.17.2", List.of(), List.of()),
                container("java", "Java " + java, String.valueOf(java), List.of(), List.of()),
                container("fabric-api", "Fabric API", "0.139.4+1.21.11", List.of(), List.of())));
        for (JsonObject mod : mods) containers.add(container(mod));
        FabricLoader.Holder.instance = new FabricLoader() {
            @Override public Collection<ModContainer> getAllMods() { return List.copyOf(containers); }
            @Override public Path getConfigDir() { return gameDir.resolve("config"); }
            @Override public Path getGameDir() { return gameDir; }
        };
        return () -> {
            for (JsonObject mod : mods) {
                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has("client")) continue;
                // Entries are read only as plain class names and built with the no-argument
                // constructor. Fabric Loader also accepts object entries that name a language
                // adapter, and Class::member references.
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    try {
                        ((ClientModInitializer) Class.forName(entry.getAsString(), true, Mods.class.getClassLoader()).getDeclaredConstructor().newInstance()).onInitializeClient();
                    } catch (ReflectiveOperationException e) { throw new IllegalStateException("Could not start " + entry.getAsString(), e); }
                }
            }
        };
    }

    private static ModContainer container(JsonObject mod) {
        List<String> provides = new ArrayList<>();
        if (mod.has("provides")) for (JsonElement p : mod.getAsJsonArray("provides")) provides.add(p.getAsString());
        List<ModDependency> dependencies = new ArrayList<>();
        for (ModDependency.Kind kind : ModDependency.Kind.values()) {
            String key = kind.name().toLowerCase(Locale.ROOT);
            // The version ranges given as the values are ignored here. Fabric Loader's
            // ModDependency keeps them and can match versions against them.
            if (mod.has(key)) for (String id : mod.getAsJsonObject(key).keySet()) dependencies.add(new ModDependency() {
                @Override public Kind getKind() { return kind; }
                @Override public String getModId() { return id; }
            });
        }
        String id = mod.get("id").getAsString();
        return container(id, mod.has("name") ? mod.get("name").getAsString() : id, mod.get("version").getAsString(), provides, dependencies);
    }

    private static ModContainer container(String id, String name, String version, List<String> provides, List<ModDependency> dependencies) {
        ModMetadata metadata = new ModMetadata() {
            @Override public String getId() { return id; }
            @Override public String getName() { return name; }
            @Override public Version getVersion() { return () -> version; }
            @Override public Collection<String> getProvides() { return provides; }
            @Override public Collection<ModDependency> getDependencies() { return dependencies; }
        };
        return () -> metadata;
    }
}
