package com.dalvadex.startermod;

import java.util.ArrayDeque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/** Player control: runs requested tasks step by step through the existing executors, and ticks them. */
@Environment(EnvType.CLIENT)
public final class TaskRunner {
    /** The "Player control" permission; in memory, q0044 clears it when the plan loses it. */
    public static boolean enabled;
    public static boolean active;
    /** Steps left, the running one included; the HUD label shows it. */
    public static int steps;
    private static final ArrayDeque<TaskParser.Step> queue = new ArrayDeque<>();
    private static TaskParser.Step current;
    private static int ticks;
    private static class_2338 block;
    private static class_2350 side;

    public static String request(String task) {
        class_310 c = class_310.method_1551();
        if (!enabled) return "Player control is off. Turn it on in Mods first.";
        if (!ModConfig.data.gameControls) return "Game controls are off. Allow requested controls first.";
        if (c.field_1724 == null || c.field_1687 == null) return "Join a world first.";
        List<TaskParser.Step> parsed = TaskParser.parse(task);
        // A new request replaces the running task, so the DonutMode card's "stop donut mode" can end one.
        stop("Stopped the running task for a new request.");
        queue.addAll(parsed); steps = parsed.size(); active = true;
        return "Started task: " + ActionParser.clean(task) + " (" + steps + (steps == 1 ? " step)." : " steps).");
    }

    public static void tick() {
        CombatAssist.tick(); // auto-totem, sword assist and auto breach run with or without a task
        if (!active) return;
        class_310 c = class_310.method_1551();
        if (c.field_1724 == null || c.field_1687 == null) { stop("Task stopped: you left the world."); return; }
        // Their failures call stop(), which ends the task here.
        AutoMiner.tick(); DonutModeSearch.tick();
        if (!active) return;
        if (current == null) { current = queue.poll(); ticks = 0; begin(current, c); return; }
        ticks++;
        switch (current.kind()) {
            // GameActions answers through actionResult; not busy without an answer means it cancelled itself.
            case "game" -> { if (!GameActions.busy()) stop("The game action was cancelled."); }
            // AutoMiner and DonutModeSearch announce their own success; their failures already ended the task.
            case "tree", "dig" -> { if (!AutoMiner.active()) done(null); }
            case "donut" -> { if (!DonutModeSearch.active) done(null); }
            // The scan callback finishes the step; a scan that ended without it was dropped.
            case "base" -> { if (!XrayScanner.scanning) stop("The base scan was interrupted."); }
            case "pvp" -> { if (!CombatAssist.fighting()) done(CombatAssist.outcome.isEmpty() ? "PvP stopped." : CombatAssist.outcome); }
            case "totem" -> {
                if (CombatAssist.inventoryBusy()) return;
                if (c.field_1724.method_6079().method_31574(class_1802.field_8288)) done("Totem equipped.");
                else stop("Could not equip a totem.");
            }
            // The key is held for two ticks so the next player tick reads it, then released.
            case "jump" -> { if (ticks >= 2) { c.field_1690.field_1903.method_23481(false); done("Jumped."); } }
            case "block" -> {
                if (c.field_1687.method_8320(block).method_26215()) done("Mined the block.");
                else if (ticks > 200) stop("Could not finish mining the block.");
                else { c.field_1761.method_2902(block, side); c.field_1724.method_6104(class_1268.field_5808); }
            }
        }
    }

    private static void begin(TaskParser.Step s, class_310 c) {
        var p = c.field_1724;
        switch (s.kind()) {
            case "game" -> GameActions.handle(s.text());
            case "turn" -> { p.method_36456(p.method_36454() + s.n()); done("Turned " + s.text().substring(5) + "."); }
            case "jump" -> c.field_1690.field_1903.method_23481(true);
            case "tree" -> AutoMiner.startTree();
            case "dig" -> AutoMiner.startDig(s.n());
            case "block" -> {
                if (!(c.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) { stop("Look at a block to mine first."); return; }
                block = hit.method_17777(); side = hit.method_17780(); c.field_1761.method_2910(block, side);
            }
            case "totem" -> { if (!CombatAssist.equip()) stop("No totem to equip, or close the open menu first."); }
            case "auto" -> { CombatAssist.setAuto(s.n() == 1); done("Auto-totem " + (CombatAssist.autoTotem ? "on." : "off.")); }
            case "sword" -> { CombatAssist.setSword(s.n() == 1); done("Sword assist " + (CombatAssist.swordAssist ? "on." : "off.")); }
            case "pvp" -> { if (!CombatAssist.start()) stop("PvP needs a player in your crosshair within 6 blocks."); }
            case "base" -> XrayScanner.scan(true, true, list -> { if (current == s) done(list.isEmpty() ? "No base-like blocks in the loaded scan area."
                    : "Found " + list.size() + " base-like blocks; nearest: " + list.getFirst().name().replace('_', ' ') + " at " + list.getFirst().pos().method_23854() + "."); });
            case "donut" -> {
                if (s.n() == 0) { DonutModeSearch.stop(); done("DonutMode stopped."); }
                else { DonutModeSearch.start(); if (!DonutModeSearch.active) stop("DonutMode could not start."); }
            }
            case "slot" -> { p.method_31548().method_61496(s.n() - 1); done("Selected hotbar slot " + s.n() + "."); }
        }
    }

    private static void done(String result) {
        if (result != null) StarterModClient.notify(result, false);
        current = null; steps = queue.size();
        if (queue.isEmpty()) active = false;
    }

    /** GameActions sends its results here while a task runs; "Finished" or a finished move is its success wording. */
    public static void actionResult(String result) {
        if (current == null || !current.kind().equals("game")) { StarterModClient.notify(result, false); return; }
        if (result.startsWith("Finished") || result.startsWith("Inventory move finished")) done(result); else stop(result);
    }

    /** Also re-entered from AutoMiner and DonutModeSearch failures, after their own cleanup. */
    public static void stop(String reason) {
        if (!active) return;
        if (current != null && current.kind().equals("game")) GameActions.cancel();
        active = false; current = null; queue.clear(); steps = 0;
        // AutoMiner.reset also releases the movement keys and any block breaking left by a step.
        AutoMiner.reset(); DonutModeSearch.stop(); CombatAssist.stopFight();
        StarterModClient.notify(reason, false);
    }

    /** F8: ends the task and every game control, including the standing ones (freecam, auto-totem, sword assist). */
    public static void emergencyStop() {
        stop("Task stopped: game controls released.");
        Freecam.set(false); CombatAssist.stop(); AutoMiner.reset(); DonutModeSearch.stop(); GameActions.cancel();
    }
}
