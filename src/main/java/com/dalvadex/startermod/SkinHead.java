/*
 * Draws a player head icon for a name and id, caching one skin supplier per id and name pair. A
 * first request uses the local session profile when the name matches the logged-in user. Otherwise
 * it builds a profile from the id, then fetches the full profile on a small background pool and
 * swaps the cached supplier on the client thread. Any failure, such as a malformed id, draws the
 * name's first letter instead.
 */
package com.dalvadex.startermod;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class SkinHead {
    /**
     * Two daemon threads cap concurrent profile lookups and let the JVM exit without waiting for
     * them.
     */
    private static final ExecutorService FETCH = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ThatAI profile skins");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Insertion order makes eviction drop the oldest entry first. The map is only touched on the
     * client thread, since fetch results are applied through client.execute.
     */
    private static final Map<String, Supplier<class_8685>> skins = new LinkedHashMap<>();

    public static void draw(class_332 ctx, String name, String id, int x, int y, int size) {
        Ui.rounded(ctx, x - 2, y - 2, size + 4, size + 4, 6, Ui.blend(Ui.PANEL, Ui.ACCENT, .12f));
        try {
            class_310 client = class_310.method_1551();
            String key = id + ":" + name;
            Supplier<class_8685> skin = skins.get(key);
            if (skin == null) {
                if (skins.size() >= 128) skins.remove(skins.keySet().iterator().next());
                GameProfile profile;
                if (name.equalsIgnoreCase(client.method_1548().method_1676())) {
                    profile = client.method_53462();
                } else {
                    String compact = id.replace("-", "");
                    // A malformed id throws here, and the catch below falls back to drawing the
                    // initial.
                    if (compact.length() != 32) throw new IllegalArgumentException();
                    // Rebuilds the 8-4-4-4-12 dashed form that UUID.fromString expects from the
                    // 32-character compact id.
                    UUID uuid = UUID.fromString(compact.substring(0, 8) + "-" + compact.substring(8, 12)
                        + "-" + compact.substring(12, 16) + "-" + compact.substring(16, 20)
                        + "-" + compact.substring(20));
                    profile = new GameProfile(uuid, name);
                }
                skin = client.method_1582().method_73544(profile, false);
                skins.put(key, skin);
                if (!name.equalsIgnoreCase(client.method_1548().method_1676())) {
                    UUID uuid = profile.id();
                    CompletableFuture.supplyAsync(() -> client.method_73361().comp_837()
                        .fetchProfile(uuid, true), FETCH).thenAccept(result -> {
                        if (result != null) client.execute(() -> {
                            // Skips the update when the entry was evicted while the fetch ran, so
                            // a late result cannot grow the cache past its bound.
                            if (skins.containsKey(key)) {
                                skins.put(key, client.method_1582().method_73544(result.profile(), true));
                            }
                        });
                    }).exceptionally(error -> null);
                }
            }
            class_7532.method_52722(ctx, skin.get(), x, y, size);
        } catch (Exception ignored) {
            Ui.center(ctx, name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT),
                x + size / 2, y + (size - 9) / 2, Ui.WHITE);
        }
    }
}
