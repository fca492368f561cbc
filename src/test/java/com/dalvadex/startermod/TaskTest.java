/*
 * Tests the task feature in two layers. TaskParser is tested on its own, turning plain-English
 * requests into typed steps or rejecting them. The whole mod is tested inside a started game
 * driven by console commands such as /ai requests, tick counts and key presses. One game is
 * started lazily and shared by the game tests, and ready() puts it back into a known state before
 * each one, so the tests do not depend on their order. Results are read from the console output
 * and, through reflection, from the player object.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import standin.game.Loader;

/** Tasks: the task grammar (TaskParser), the runner (TaskRunner) on the stand-in world through /ai and F8, and the HUD stopwatch (Stopwatch). */
class TaskTest {
    @Test
    void parserAcceptsTheTaskGrammarOnly() {
        // Each phrase maps to the kind and number of its first step; walking phrases give game 0
        // whatever the distance, while dig keeps its count and slot keeps its number.
        Map<String, String> steps = Map.ofEntries(Map.entry("Walk forward 3 blocks.", "game 0"), Map.entry("walk left two blocks", "game 0"),
                Map.entry("turn around", "turn 180"), Map.entry("jump", "jump 0"), Map.entry("mine the nearest tree", "tree 0"),
                Map.entry("dig down 3 blocks", "dig 3"), Map.entry("mine this block", "block 0"), Map.entry("equip a totem", "totem 0"),
                Map.entry("enable auto-totem", "auto 1"), Map.entry("disable sword assist", "sword 0"), Map.entry("pvp for me", "pvp 0"),
                Map.entry("find a base", "base 0"), Map.entry("scan for bases", "base 0"), Map.entry("stop donut mode", "donut 0"),
                Map.entry("select hotbar slot 1", "slot 1"));
        steps.forEach((text, step) -> { var s = TaskParser.parse(text).getFirst(); assertEquals(step, s.kind() + " " + s.n(), text); });
        // Both and and then join steps, and the parsed steps keep the order of the text.
        assertEquals(List.of("turn", "jump", "slot"), TaskParser.parse("turn left and jump then select hotbar slot 2").stream().map(TaskParser.Step::kind).toList());
        // Unknown actions, slot 10 and turning up are refused, and one bad part fails the whole
        // request.
        for (String text : List.of("fly to the moon", "select hotbar slot 10", "turn up", "jump and fly"))
            assertThrows(IllegalArgumentException.class, () -> TaskParser.parse(text), text);
    }

    @Test
    void requestIsRefusedWithPlayerControlOff() throws Exception {
        ready();
        game.run("/ai turn off player control");
        String out = game.run("/ai walk forward 3 blocks");
        assertTrue(out.contains("Player control is off. Turn it on in Mods first."), out);
        assertFalse(out.contains("Task ·"), out);
    }

    @Test
    void walkTaskRunsToTheEndAndReports() throws Exception {
        Object player = ready();
        // The header names the step count and F8, the key that stops the task.
        assertTrue(game.run("/ai walk forward 3 blocks").contains("Task · 1 steps · F8"));
        String out = game.run("tick 30");
        assertTrue(out.contains("Finished the requested walk (about 3 blocks)."), out);
        assertFalse(out.contains("Task ·"), out);
        // ready() set this coordinate to 0.5, so walking forward 3 blocks should end near 3.5.
        assertEquals(3.5, (double) player.getClass().getMethod("method_23321").invoke(player), 0.15);
    }

    @Test
    void f8StopsARunningTask() throws Exception {
        Object player = ready();
        game.run("/ai walk back 3 blocks");
        game.run("tick 3");
        game.run("key F8");
        String out = game.run("tick 5");
        assertTrue(out.contains("Task stopped: game controls released."), out);
        assertFalse(out.contains("Task ·"), out);
        // The walk key was let go: the player stands still.
        Object z = player.getClass().getMethod("method_23321").invoke(player);
        // Five more ticks must leave the coordinate unchanged.
        game.run("tick 5");
        assertEquals(z, player.getClass().getMethod("method_23321").invoke(player));
    }

    @Test
    void stopwatchPausesResumesAndResets() throws Exception {
        ready();
        game.run("/ai show the stopwatch");
        game.run("/ai start the stopwatch");
        game.run("tick 10");
        // Ten ticks must show at least 400 ms; while paused, the reading stays the same across ten
        // more ticks.
        long paused = shown(game.run("/ai pause the stopwatch"));
        assertTrue(paused >= 400, "" + paused);
        assertEquals(paused, shown(game.run("tick 10")));
        game.run("/ai resume the stopwatch");
        assertTrue(shown(game.run("tick 10")) >= paused + 400);
        // Reset brings the reading below the paused value.
        assertTrue(shown(game.run("/ai reset the stopwatch")) < paused);
    }

    /**
     * Started on first use and kept for the rest of the class.
     */
    private static Loader.Game game;

    /**
     * The started game behind the licence, with player control and game controls on, no screen open, nothing
     * running (F8) and the player back on the small world's spawn facing the tree; other tests share the game.
     */
    private static Object ready() throws Exception {
        if (game == null) game = Loader.start(Files.createTempDirectory("thatai-task"));
        Object client = game.type("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        // Passing null to method_1507 clears any screen a previous test left open.
        client.getClass().getMethod("method_1507", game.type("net.minecraft.class_437")).invoke(client, (Object) null);
        Object session = client.getClass().getMethod("method_1548").invoke(client);
        // Sets private static fields of q0044 directly; profile is the session's method_44717
        // value with its dashes removed.
        Class<?> licence = game.type("com.dalvadex.startermod.q0044");
        set(licence, "loaded", true); set(licence, "active", true); set(licence, "expiresAt", 0L); set(licence, "tier", "premium");
        set(licence, "profile", session.getClass().getMethod("method_44717").invoke(session).toString().replace("-", ""));
        // F8 comes first, so a task left running by another test is stopped before control is
        // reset.
        game.run("key F8");
        game.run("/ai turn on player control");
        Object data = game.type("com.dalvadex.startermod.ModConfig").getField("data").get(null);
        data.getClass().getField("gameControls").setBoolean(data, true);
        Object player = client.getClass().getField("field_1724").get(client);
        player.getClass().getMethod("method_5814", double.class, double.class, double.class).invoke(player, 0.5, -57.0, 0.5);
        player.getClass().getMethod("method_36456", float.class).invoke(player, 0f);
        return player;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name); f.setAccessible(true); f.set(null, value);
    }

    /** The stopwatch's time on the HUD, in milliseconds. */
    private static long shown(String out) {
        // Takes the first m:ss.d time after a [hud] marker; for 1:05.3 that is 60000 + 5000 + 300
        // = 65300 ms, so tenths are the finest resolution compared.
        Matcher m = Pattern.compile("\\[hud\\].*?\\b(\\d+):(\\d\\d)\\.(\\d)\\b").matcher(out);
        assertTrue(m.find(), out);
        return Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(m.group(3)) * 100;
    }
}
