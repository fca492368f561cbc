package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ActivitySharing {
    /**
     * Consent from syncAgreement applies only to the profile that was active when it was given.
     * Passing false or toggling sharing off clears it, and the stored profiles in ModConfig still count.
     */
    private static String agreedProfile = "";
    /**
     * Profiles that have already sent a launch event. Entries are never removed, so each profile
     * sends launch at most once per run.
     */
    private static final HashSet<String> launched = new HashSet<>();
    /** The last agreement the backend sent for a profile; each poll repeats it, and only a change is applied. */
    private static String synced = "";

    public static void syncAgreement(boolean agreed) {
        String sync = profile() + agreed;
        if (sync.equals(synced)) return;
        synced = sync;
        agreedProfile = agreed ? profile() : "";
    }

    private static String profile() {
        return class_310.method_1551().method_1548().method_44717().toString();
    }

    public static boolean enabled() {
        return profile().equals(agreedProfile)
                || ModConfig.data.activitySharingProfiles.contains(profile());
    }

    public static void toggle() {
        if (enabled()) {
            // Turning off also withdraws the consent synced from the website for this profile.
            agreedProfile = "";
            ModConfig.data.activitySharingProfiles.remove(profile());
        } else {
            ModConfig.data.activitySharingProfiles.add(profile());
        }
        ModConfig.save();
    }

    public static void tick() {
        // launched.add is checked last, so a profile is marked only once sharing is enabled and a
        // session is active. It returns false for an already marked profile, which prevents a
        // second launch.
        if (!enabled() || !q0044.active() || !launched.add(profile())) {
            return;
        }
        send("launch");
    }

    /**
     * Sends close only for profiles that sent launch. The caller is blocked for at most 1200 ms,
     * and any timeout or post failure is ignored.
     */
    public static void close() {
        if (!enabled() || !launched.contains(profile())) {
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("event", "close");
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("consent", true);
        body.addProperty("server", "");
        try {
            CompletableFuture.runAsync(() -> {
                try {
                    q0061.activityPost(body);
                } catch (Exception ignored) {
                }
            }).get(1200, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
    }

    private static void send(String event) {
        if (!enabled()) {
            return;
        }
        // The profile is captured now and checked again on the worker thread, so the post is
        // dropped if the profile changed or sharing was turned off before it ran.
        String captured = profile();
        JsonObject body = new JsonObject();
        body.addProperty("event", event);
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("consent", true);
        CompletableFuture.runAsync(() -> {
            try {
                if (captured.equals(profile()) && enabled()) {
                    q0061.activityPost(body);
                }
            } catch (Exception ignored) {
            }
        });
    }
}
