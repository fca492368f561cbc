// Stand-in for Fabric Loader's ModContainer.
package net.fabricmc.loader.api;

import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
    /**
     * Always empty here, unlike Fabric.
     */
    default Optional<ModContainer> getContainingMod() { return Optional.empty(); }
}
