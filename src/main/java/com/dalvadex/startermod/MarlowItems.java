/*
 * Registers a built-in item texture pack and reports whether it is active. It also switches the
 * pack through set, which rewrites the active pack list, saves that list to the game options and
 * config, and starts an asynchronous resource reload. GalaxyTools.reloading is shared with that
 * reload, so set and tick back off until it finishes.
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

/**
 * Registers the built-in Marlow item texture pack and switches it on or off.
 */
@Environment(EnvType.CLIENT) public final class MarlowItems {
    public static final String ID = "startermod:marlow_items";

    public static void register() {
        ResourceManagerHelper.registerBuiltinResourcePack(class_2960.method_60655("startermod", "marlow_items"),
            FabricLoader.getInstance().getModContainer("startermod").orElseThrow(),
            Ui.ui("Marlowww · Items / ThatAI"), ResourcePackActivationType.NORMAL);
    }

    public static boolean enabled() {
        return class_310.method_1551().method_1520().method_29210().contains(ID);
    }

    /**
     * This stays true for the session once tick has tried, even if set returned an error message.
     */
    private static boolean attempted;

    /** Enables the pack once on a fresh installation; later choices are kept. */
    public static void tick() {
        var client = class_310.method_1551();
        // tick waits until a screen is open, method_18506 returns null, and no reload is running.
        if (attempted || ModConfig.data.marlowItemsInitialized || client.method_18506() != null
                || client.field_1755 == null || GalaxyTools.reloading) return;
        attempted = true; set(true);
    }

    public static void toggle() { set(!enabled()); }

    public static String set(boolean on) {
        var client = class_310.method_1551(); if (GalaxyTools.reloading) return "Item textures are still loading.";
        class_3283 manager = client.method_1520(); manager.method_14445();
        // If the pack is absent, nothing is changed or saved.
        if (!manager.method_29207(ID)) return "Marlow items are unavailable. Restart with the latest ThatAI build.";
        // The ID is removed first so it is never listed twice. Turning it on also removes the
        // GalaxyTools pack.
        var active = new ArrayList<>(manager.method_29210()); active.remove(ID);
        if (on) { active.remove(GalaxyTools.ID); active.add(ID); }
        manager.method_14447(active);
        /* Store the enabled packs, minus the built-in ones, in the saved options. */
        client.field_1690.field_1887.clear();
        for (var pack : manager.method_29210())
            if (!pack.equals("vanilla") && !pack.equals("fabric")) client.field_1690.field_1887.add(pack);
        client.field_1690.method_1640();
        ModConfig.data.marlowItemsInitialized = true; ModConfig.save();
        // The flag is raised before the reload and cleared on the client thread when it completes,
        // whether or not it fails.
        GalaxyTools.reloading = true;
        client.method_1521().whenComplete((ignored, error) -> client.execute(() -> {
            GalaxyTools.reloading = false;
            StarterModClient.notify(error == null ? "Marlow items " + (on ? "enabled." : "disabled. Original item textures restored.")
                : "Item texture reload failed. Check Resource Packs.", error != null);
            StarterModClient.revision++;
        }));
        // This returns at once. The reload result is reported later through the notification.
        return "Loading " + (on ? "Marlow" : "normal") + " item textures…";
    }
}
