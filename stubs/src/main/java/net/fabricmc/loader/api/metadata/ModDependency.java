// Stand-in for Fabric Loader's ModDependency.
package net.fabricmc.loader.api.metadata;

public interface ModDependency {
    Kind getKind();
    String getModId();

    enum Kind { DEPENDS, RECOMMENDS, SUGGESTS, CONFLICTS, BREAKS }
}
