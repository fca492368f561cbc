// Stand-in for Fabric Loader's ModMetadata.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();
    String getName();
    Version getVersion();
    Collection<String> getProvides();
    Collection<ModDependency> getDependencies();
}
