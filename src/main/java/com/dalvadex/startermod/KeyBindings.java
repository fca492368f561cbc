/*
 * Registers the zoom and freelook key bindings and reports whether each feature is active. That
 * needs its module on, its key held and the client's field_1755 null.
 */
package com.dalvadex.startermod;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class KeyBindings {
    public static class_304 zoom;
    public static class_304 look;

    public static void register(class_304.class_11900 category) {
        zoom = KeyBindingHelper.registerKeyBinding(new class_304("key.thatai.zoom", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, category));
        look = KeyBindingHelper.registerKeyBinding(new class_304("key.thatai.freelook", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_ALT, category));
    }

    public static boolean zooming() {
        // The null check keeps this false if it runs before register.
        return Modules.on("Zoom") && zoom != null && zoom.method_1434() && class_310.method_1551().field_1755 == null;
    }

    public static boolean looking() {
        return Modules.on("Freelook") && look != null && look.method_1434() && class_310.method_1551().field_1755 == null;
    }

    // Hides the bindings of disabled features
    public static class_304[] visible(class_304[] all) {
        // Keeps the array order and drops zoom or look only while its module is off; every other
        // binding passes through.
        return Arrays.stream(all).filter(key -> key != zoom || Modules.on("Zoom")).filter(key -> key != look || Modules.on("Freelook")).toArray(class_304[]::new);
    }
}
