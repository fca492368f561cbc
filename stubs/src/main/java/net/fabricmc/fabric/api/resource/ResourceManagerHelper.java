// Stand-in for Fabric API's ResourceManagerHelper: built-in packs become profiles of the pack manager.
package net.fabricmc.fabric.api.resource;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public interface ResourceManagerHelper {
    static boolean registerBuiltinResourcePack(class_2960 id, ModContainer mod, class_2561 name, ResourcePackActivationType type) {
        return class_310.method_1551().method_1520().addBuiltin(id.toString(), "resourcepacks/" + id.method_12832() + "/pack.mcmeta");
    }
}
