/*
 * Registers a built-in Fabric resource pack for the "startermod" mod and lets the player switch it
 * on or off while the game runs. set rebuilds the manager's enabled-pack list with ID added or
 * removed, copies that list into the client's options (skipping "vanilla" and "fabric"), saves
 * them and starts a reload. The static reloading flag blocks further switches until the reload's
 * completion callback clears it on the client thread and bumps StarterModClient.revision.
 */
package com.dalvadex.startermod;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;

/** Built-in resource pack holding the Galaxy tool textures. */
@Environment(EnvType.CLIENT)
public final class GalaxyTools {
    public static final String ID = "startermod:galaxy_tools";
    /**
     * Set just before a reload starts and cleared only in its completion callback; while true, set
     * returns a message and changes nothing.
     */
    public static boolean reloading;

    public static void register() {
        ResourceManagerHelper.registerBuiltinResourcePack(class_2960.method_60655("startermod", "galaxy_tools"),
                FabricLoader.getInstance().getModContainer("startermod").orElseThrow(), Ui.ui("ThatAI Galaxy Tools"),
                ResourcePackActivationType.NORMAL);
    }

    public static boolean enabled() {
        return class_310.method_1551().method_1520().method_29210().contains(ID);
    }

    public static void toggle() {
        set(!enabled());
    }

    public static String set(boolean enabled) {
        class_310 client = class_310.method_1551();
        if (reloading) return "Galaxy textures are still loading.";
        class_3283 manager = client.method_1520();
        manager.method_14445();
        if (!manager.method_29207(ID)) return "Galaxy pack is unavailable. Restart Minecraft after installing the update.";
        // Asking for the state already in effect returns early, so no reload is started.
        if (enabled() == enabled) return "Galaxy tools already " + (enabled ? "enabled." : "disabled.");

        ArrayList<String> packs = new ArrayList<>(manager.method_29210());
        // Removing first and then appending keeps ID in the list at most once and puts it last
        // when enabled.
        packs.remove(ID);
        if (enabled) packs.add(ID);
        manager.method_14447(packs);
        // The option list is rebuilt from the manager's list after the change, so the saved
        // options match what was just applied.
        client.field_1690.field_1887.clear();
        for (String id : manager.method_29210())
            if (!id.equals("vanilla") && !id.equals("fabric")) client.field_1690.field_1887.add(id);
        client.field_1690.method_1640();

        reloading = true;
        // whenComplete may run on whichever thread finishes the reload, so the flag reset and
        // notification are handed back to the client thread with execute.
        client.method_1521().whenComplete((v, e) -> client.execute(() -> {
            reloading = false;
            StarterModClient.notify(e == null
                    ? "Galaxy tools " + (enabled ? "enabled." : "disabled. Normal textures restored.")
                    : "Texture reload failed; check Resource Packs.", e != null);
            StarterModClient.revision++;
        }));
        // Returned at once; the actual outcome arrives later through StarterModClient.notify.
        return "Loading " + (enabled ? "Galaxy" : "normal") + " tool textures…";
    }
}
