// Stand-in for Fabric API's ScreenMouseEvents (per-screen allow-click event).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW = new WeakHashMap<>();

    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        // Null gets an event here; Fabric's allowMouseClick throws on null.
        return ALLOW.computeIfAbsent(screen, s -> new Event<>());
    }

    public interface AllowMouseClick { boolean allowMouseClick(class_437 screen, class_11909 click); }
}
