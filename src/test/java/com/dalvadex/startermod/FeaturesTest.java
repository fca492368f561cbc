package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.game.Loader;

/**
 * The game features, each from its own start in the started game (Mods cards, keys, the inventory) behind the
 * licence, read from what the console shows: the view, the HUD, what is drawn into the world, the open screen.
 * Each test turns its feature off again, as the tests share one game.
 */
class FeaturesTest {
    static Loader.Game game;
    static Path dir;

    /** The game (the one of this process, if another test class started it), with the player back at spawn facing the tree. */
    @BeforeAll
    static void start(@TempDir Path temp) throws Exception {
        game = Loader.start(temp);
        Class<?> fabric = game.type("net.fabricmc.loader.api.FabricLoader");
        dir = (Path) fabric.getMethod("getGameDir").invoke(fabric.getMethod("getInstance").invoke(null));
        Object client = game.type("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        Object player = client.getClass().getField("field_1724").get(client);
        player.getClass().getMethod("method_5814", double.class, double.class, double.class).invoke(player, 0.5, -57.0, 0.5);
        player.getClass().getMethod("method_36456", float.class).invoke(player, 0f);
        player.getClass().getMethod("method_36457", float.class).invoke(player, 20f);
        Object session = client.getClass().getMethod("method_1548").invoke(client);
        Class<?> licence = game.type("com.dalvadex.startermod.q0044");
        for (Object[] v : new Object[][] { { "loaded", true }, { "active", true }, { "expiresAt", 0L }, { "tier", "premium" },
                { "profile", session.getClass().getMethod("method_44717").invoke(session).toString().replace("-", "") } }) {
            Field f = licence.getDeclaredField((String) v[0]); f.setAccessible(true); f.set(null, v[1]);
        }
        run("tick");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        return out.toString();
    }

    /** Finds the card in the Mods screen, opens its page, runs the lines there (by default "Enabled") and closes the menu. */
    static String card(String label, String... page) {
        String out = run("key J", "click Mods", "click Search mods…", "type " + label.replaceFirst(" #\\d$", ""), "click " + label)
                + run(page.length == 0 ? new String[] { "click Enabled" } : page);
        return out + run("key Escape", "tick 10");
    }

    @Test
    void zoomDividesTheFieldOfView() {
        card("Zoom");
        assertTrue(run("hold C").contains("[view] fov 23.3 "));
        assertTrue(run("release C").contains("[view] fov 70.0 "));
        card("Zoom");
    }

    @Test
    void noFogClearsTheFogFlagAndGivesItBack() {
        assertTrue(card("No fog").contains("fog off"));
        assertTrue(card("No fog").contains("fog on"));
    }

    @Test
    void freecamMovesTheCameraNotThePlayerAndOpensAReachableChest() {
        card("Freecam");
        String out = run("hold A", "tick 4", "release A");
        assertTrue(out.contains("player at 0.5 -57.0 0.5 facing 0 20 · camera at 2.5 -55.4 0.5"), out);
        assertTrue(run("click right").contains("[screen] Chest"));
        out = run("key Escape", "key F8");
        assertTrue(out.contains("camera at 0.5 -55.4 0.5"), out);
    }

    @Test
    void xrayListsTheWorldsOres() {
        card("X-ray");
        assertTrue(run("tick 10").contains("X-ray · 4 nearby ore markers"));
        card("X-ray");
    }

    @Test
    void blockEspHighlightsTheChosenBlock() {
        String out = card("Block ESP", "click Choose blocks…", "click Search block name or ID…", "type diamond", "click + Diamond Ore", "click Back", "click Enabled");
        assertTrue((out + run("tick 20")).contains("[world] thatai_block_esp: 6,-63,-4\n"), out);
        card("Block ESP");
    }

    @Test
    void totemLockRefusesOffhandSwaps() throws Exception {
        card("Totem lock");
        // The swap key with the sword in hand, then the sword carried onto the offhand slot in the inventory.
        assertTrue(run("key 1", "key F", "key E").contains("Offhand: empty"));
        String out = run("click Diamond Sword", "click Offhand");
        assertTrue(out.endsWith("Offhand: empty | Holding Diamond Sword\n"), out);
        // The swap key (button 40) over the totem in the inventory moves it into the empty offhand.
        run("key Escape", "key E");
        int totem = swapWithOffhand("Totem of Undying", -1);
        assertTrue(run("tick").contains("Offhand: Totem of Undying"));
        run("key Escape");
        card("Totem lock");
        run("key E");
        swapWithOffhand("", totem);
        run("key Escape");
    }

    /** What the game does for the swap key over a slot of the open inventory: method_2383 with button 40; index -1 takes the first slot holding item. */
    static int swapWithOffhand(String item, int index) throws Exception {
        Object client = game.type("net.minecraft.class_310").getMethod("method_1551").invoke(null), screen = client.getClass().getField("field_1755").get(client);
        Class<?> handled = game.type("net.minecraft.class_465"), slotType = game.type("net.minecraft.class_1735"), action = game.type("net.minecraft.class_1713");
        Field handler = handled.getDeclaredField("handler"); handler.setAccessible(true);
        List<?> slots = (List<?>) handler.get(screen).getClass().getField("slots").get(handler.get(screen));
        for (int i = 0; index < 0 && i < 45; i++) {
            Object stack = slotType.getMethod("method_7677").invoke(slots.get(i)), name = stack.getClass().getMethod("method_7964").invoke(stack);
            if (name.getClass().getMethod("getString").invoke(name).equals(item)) index = i;
        }
        Method click = handled.getDeclaredMethod("method_2383", slotType, int.class, int.class, action); click.setAccessible(true);
        click.invoke(screen, slots.get(index), index, 40, action.getField("field_7791").get(null));
        return index;
    }

    @Test
    void performanceSavesAndRestoresTheOptions() throws Exception {
        card("Performance #2");
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("renderClouds:\"false\"\nparticles:1\nentityShadows:false\nbiomeBlendRadius:0\n"));
        card("Performance #2", "click Restore previous graphics settings");
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("renderClouds:\"true\"\nparticles:0\nentityShadows:true\nbiomeBlendRadius:2\n"));
    }

    @Test
    void galaxyPackSwitchesOnAndReloads() throws Exception {
        assertTrue(card("Galaxy tools").contains("Galaxy tools enabled."));
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("\"startermod:galaxy_tools\""));
        card("Galaxy tools");
    }

    @Test
    void hudDrawsTheModulesThatAreOn() {
        String out = card("Coordinates");
        assertTrue(out.contains("XYZ 1 / -57 / 1"), out);
        assertFalse(out.contains("overworld"), out);
        assertFalse(card("Coordinates").contains("XYZ"));
    }
}
