/*
 * Keeps key bindings for a fixed set of allowed names and stores them as a JSON object of name to
 * GLFW key code in the config directory. Every accessor calls load first, and load reads the file
 * only once; capture changes the map and saves it. beginCapture starts a capture, and keyPressed
 * passes the next key to capture, which ends it. tick polls each bound key and runs its registered
 * Runnable once per press, using DOWN so that holding a key does not repeat the action.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class HotkeyManager {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("thatai-keybinds.json");
    /**
     * Names outside this set are dropped on load and refused by register, capture and
     * beginCapture.
     */
    private static final Set<String> ALLOWED = Set.of("Block ESP","FOV Lock","Zoom","Clean View","Performance","Ambient sound","Marlow items","Galaxy tools","Stopwatch","Pause timer","Reset timer","Coordinates","Armor display","Clock","Crosshair","FPS display","Ping display","Speedometer","Health display","Status effects","Keystrokes","Day counter","TPS display","Compass","Tool durability","AutoTool","Reduced assistance","Freecam","X-ray","Auto-totem","Auto breach","Sword assist","Reach","Air Place","Fly","Spectator phase","Teleport","DonutMode","Fullbright","No fog","Nametags","Tracers","Totem lock","Freelook","Voice chat","Player control","Game vision","Analytics");
    /**
     * Insertion order matters because tick scans in this order, so when two names share a code the
     * earlier entry wins.
     */
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();
    private static final Map<String, Runnable> ACTIONS = new HashMap<>();
    /**
     * Key codes that were down on the previous tick; add returning true marks a fresh press.
     */
    private static final Set<Integer> DOWN = new HashSet<>();
    private static boolean loaded, registered;
    private static String capturing;
    private HotkeyManager() {}
    /**
     * The flag is set before reading, so a missing or malformed file leaves KEYS empty and is
     * never retried. Values outside 32..348 are skipped, and a non-numeric value throws and
     * abandons the remaining entries.
     */
    public static void load() { if (loaded) return; loaded = true; try { for (var entry : JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().entrySet()) if (ALLOWED.contains(entry.getKey()) && entry.getValue().getAsInt() >= GLFW.GLFW_KEY_SPACE && entry.getValue().getAsInt() <= GLFW.GLFW_KEY_LAST) KEYS.put(entry.getKey(), entry.getValue().getAsInt()); } catch (Exception ignored) {} }
    /**
     * A failed write keeps the in-memory bindings and only shows a notice.
     */
    private static void save() { try { JsonObject out = new JsonObject(); KEYS.forEach(out::addProperty); Files.writeString(FILE, out.toString()); } catch (Exception e) { StarterModClient.notify("Could not save ThatAI hotkeys.", true); } }
    public static boolean supported(String name) { return ALLOWED.contains(name); }
    public static void register(String name, Runnable action) { load(); if (supported(name)) ACTIONS.put(name, action); }
    public static int key(String name) { load(); return KEYS.getOrDefault(name, -1); }
    /**
     * Falls back to "Key N" when the key's display text is blank, for example "Key 300".
     */
    public static String label(String name) { int key = key(name); if (key == -1) return "Unassigned"; String text = class_3675.class_307.field_1668.method_1447(key).method_27445().getString(); return text.isBlank() ? "Key " + key : text; }
    // Escape (256) clears the binding; any other key takes over the binding from whichever name held it before
    public static boolean capture(String name, int key) { load(); if (!supported(name)) return false; if (key == GLFW.GLFW_KEY_ESCAPE) KEYS.remove(name); else if (key < GLFW.GLFW_KEY_SPACE || key > GLFW.GLFW_KEY_LAST) return false; else { KEYS.entrySet().removeIf(e -> e.getValue() == key); KEYS.put(name, key); } save(); capturing = null; return true; }
    public static boolean capturing(String name) { return Objects.equals(capturing, name); }
    /**
     * An unsupported name leaves any capture already running untouched.
     */
    public static void beginCapture(String name) { if (supported(name)) capturing = name; }
    public static void cancelCapture() { capturing = null; }
    /**
     * Returns false when no capture is running or when capture rejects the key, for example code
     * 10, which is below space; in that case the capture stays open.
     */
    public static boolean keyPressed(int key) { return capturing != null && capture(capturing, key); }
    /**
     * Only the first name holding a key fires, since a loaded file can give two names the same
     * code. ModsScreen is constructed once, on the first tick that passes the early checks.
     */
    public static void tick() { if (!q0044.active() || capturing != null || class_310.method_1551().field_1755 != null || class_310.method_1551().field_1724 == null) return; if (!registered) { registered = true; new ModsScreen(null); } class_1041 window = class_310.method_1551().method_22683(); for (var entry : KEYS.entrySet()) { int key = entry.getValue(); boolean down = class_3675.method_15987(window, key); if (down && DOWN.add(key)) { Runnable action = ACTIONS.get(entry.getKey()); if (action != null) action.run(); } else if (!down) DOWN.remove(key); } }
}
