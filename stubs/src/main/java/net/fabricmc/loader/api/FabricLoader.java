// Stand-in for Fabric Loader's FabricLoader: the game and config folders and the loaded mods, set by the
// stand-in loader (standin.game.Loader) before the mod's classes load.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.*;

public interface FabricLoader {
    static FabricLoader getInstance() { return Holder.instance; }
    Collection<ModContainer> getAllMods();
    Path getConfigDir();
    Path getGameDir();
    default Optional<ModContainer> getModContainer(String id) {
        return getAllMods().stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }
    default boolean isModLoaded(String id) { return getModContainer(id).isPresent(); }

    /** Where the stand-in loader puts the running instance. */
    final class Holder {
        public static FabricLoader instance;
        private Holder() {}
    }
}
