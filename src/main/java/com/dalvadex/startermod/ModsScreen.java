package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ModsScreen extends class_437 {
    private record Entry(String name, String detail, int group, int icon, BooleanSupplier state, Runnable action) {}

    private final class_437 parent; private final MenuMotion motion = new MenuMotion(); private float scale = 1f;
    private final List<Entry> entries = new ArrayList<>();
    private boolean scrollDragging; private double scrollGrab;
    private ThatAiScreen.Input search; private String query = "";
    private int x, y, w, h, group, scroll, maxScroll;

    public ModsScreen(class_437 parent) {
        super(Ui.ui("Mods")); this.parent = parent;
        for (String n : Modules.HUD) add(n, "Local game utility", 3, 3, () -> Modules.on(n), () -> Modules.toggle(n));
        add("Reduced assistance", "Gentle aim \u00b7 manual attacks", 3, 5, () -> Modules.on("Reduced assistance"), () -> Modules.toggle("Reduced assistance"));
        add("AutoTool", "Best hotbar tool while mining", 2, 0, () -> Modules.on("AutoTool"), () -> Modules.toggle("AutoTool"));
        add("FOV Lock", "Keep your chosen field of view", 3, 1, () -> Modules.on("FOV Lock"), () -> Modules.toggle("FOV Lock"));
        add("Performance", "Lighter visuals \u00b7 fully reversible", 3, 2, () -> ModConfig.data.performanceMode, PerformanceToggle::toggle);
        add("Clean View", "Hide nonessential HUD panels", 3, 2, () -> Modules.on("Clean View"), () -> Modules.toggle("Clean View"));
        add("Web console", "Pair game \u00b7 ranks \u00b7 control", 3, 5, null, () -> class_310.method_1551().method_1507(new WebConsoleScreen()));
        add("Air Place", "Place held blocks in air \u00b7 Plus", 1, 2, () -> AirPlace.enabled, AirPlace::toggle);
        add("UI style", "Colors, corners, motion", 3, 5, null, () -> class_310.method_1551().method_1507(new CustomizeScreen(this)));
        for (String n : new String[]{"Zoom", "No fog", "Fullbright", "Nametags", "Tracers", "Totem lock"})
            add(n, "ThatAI local feature", 3, 3, () -> Modules.on(n), () -> Modules.toggle(n));
        add("Freelook", "Look without turning", 1, 1, () -> Modules.on("Freelook"), PlayerControls::freelook);
        add("Fly", "Free movement \u00b7 jump / sneak", 1, 2, () -> PlayerControls.flying, PlayerControls::flight);
        add("Spectator phase", "Switch spectator view", 1, 2, () -> class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_7325(), PlayerControls::phase);
        add("Teleport", "Right-click a destination", 2, 2, () -> PlayerControls.teleportEnabled, PlayerControls::toggleTeleport);
        add("Path tasks", "ThatAI bounded navigation", 2, 2, null, () -> class_310.method_1551().method_1507(new FeatureScreen(this, "Path tasks", null,
                () -> StarterModClient.ask("mine the nearest tree"))));
        add("Browse content", "Compatible Modrinth mods", 3, 3, null, () -> class_310.method_1551().method_1507(new AddModsScreen(this)));
        add("Freecam", "Explore loaded terrain", 1, 1, () -> Freecam.active, () -> Freecam.set(!Freecam.active));
        add("Block ESP", "Filled highlights \u00b7 choose blocks", 1, 3, () -> Modules.on("Block ESP"), () -> Modules.toggle("Block ESP"));
        add("X-ray", "Loaded ore markers", 1, 3, () -> XrayScanner.xray, () -> XrayScanner.setXray(!XrayScanner.xray));
        add("Auto-totem", "Open, equip, close", 1, 4, () -> CombatAssist.autoTotem, () -> CombatAssist.setAuto(!CombatAssist.autoTotem));
        add("Auto breach", "Sword \u2192 Breach mace \u2192 sword", 1, 0, () -> Modules.on("Auto breach"),
                () -> { Modules.toggle("Auto breach"); if (Modules.on("Auto breach")) CombatAssist.setSword(true); });
        add("Reach", "Adjust entity attack distance", 1, 0, () -> Modules.on("Reach"), () -> Modules.toggle("Reach"));
        add("Sword assist", "Smooth tracking \u00b7 charged swings", 1, 0, () -> CombatAssist.swordAssist, () -> CombatAssist.setSword(!CombatAssist.swordAssist));
        add("Player control", "Allow requested tasks", 1, 5, () -> TaskRunner.enabled,
                () -> { TaskRunner.enabled = !TaskRunner.enabled; if (!TaskRunner.enabled) TaskRunner.stop("Player control disabled"); });
        add("Game vision", "Analyze requested views", 1, 1, () -> ModConfig.data.gameVision, () -> ModConfig.data.gameVision = !ModConfig.data.gameVision);
        add("Nearest tree", "Route and select a tool", 2, 0, null, () -> StarterModClient.ask("mine the nearest tree"));
        add("Dig down", "Three-block descent", 2, 2,
                null, () -> StarterModClient.ask("dig down 3 blocks"));
        add("DonutMode", "Loaded-area base search", 2, 3, () -> DonutModeSearch.active,
                () -> StarterModClient.ask(DonutModeSearch.active ? "stop donut mode" : "start donut mode"));
        add("Scan area", "Find base-like blocks", 2, 1, null,
                () -> StarterModClient.ask("scan for bases"));
        add("Walk forward", "Move three blocks", 2, 2,
                null, () -> StarterModClient.ask("walk forward 3 blocks"));
        add("Stop task", "Release game controls", 2, 5,
                null, TaskRunner::emergencyStop);
        add("Marlow items", "Original Vanilla+ items", 3, 0, MarlowItems::enabled, MarlowItems::toggle);
        add("Galaxy tools", "Six tool families", 3, 0, GalaxyTools::enabled, GalaxyTools::toggle);
        add("Stopwatch", "Time on your HUD", 3, 4, () -> Stopwatch.visible,
                () -> { Stopwatch.visible = !Stopwatch.visible; if (Stopwatch.visible) Stopwatch.start(true); else Stopwatch.stop(); });
        add("Voice chat", "Talk with ThatAI \u00b7 Y", 3, 1, () -> AiVoice.active, AiVoice::toggle);
        add("Ambient sound", "Quiet orbit soundtrack", 3, 2, () -> ModConfig.data.musicEnabled, AmbientMusic::toggle);
        add("Pause timer", "Pause or resume", 3, 4, null,
                () -> { if (Stopwatch.running) Stopwatch.stop(); else Stopwatch.start(false); });
        add("Network", "Cloudflare WARP setup", 3, 3, null, () -> class_310.method_1551().method_1507(new NetworkScreen(this)));
        add("Reset timer", "Start at zero", 3, 4, null, () -> Stopwatch.start(true));
    }

    // Turning a feature off always works; turning it on must pass the rank check first.
    private void add(String n, String d, int cat, int icon, BooleanSupplier state, Runnable action) {
        Runnable gated = () -> { if ((state != null && state.getAsBoolean()) || q0061.require(n)) action.run(); };
        HotkeyManager.register(n, gated);
        entries.add(new Entry(n, d, cat, icon, state, gated));
    }

    @Override protected void method_25426() {
        if (search != null) query = search.method_1882();
        method_37067(); cards.clear();
        var ws = ScreenLayout.workspaceOf(field_22789, field_22790); scale = ws.scale(); w = ws.w(); h = ws.h(); x = ws.x(); y = ws.y();
        for (var control : MenuTabs.controls(x - 49, y, h, 5,
                v -> ThatAiScreen.openPage(parent, v), ScreenClose::closeAll)) method_37063(control);
        search = method_37063(new ThatAiScreen.Input(x + w - 176, y + 16, 153, 20, "Search mods\u2026"));
        search.method_1852(query); search.method_1880(50);
        String[] groups = {"All", "PvP", "Tasks", "Performance", "Visuals", "HUD", "Utility", "Browse"};
        int tw = (w - 32) / groups.length;
        for (int i = 0; i < groups.length; i++) {
            int g = i; var b = new ThatAiScreen.Control(x + 16 + i * tw, y + 51, tw - 2, 22,
                    () -> groups[g], () -> {
                        if (g == 7) { field_22787.method_1507(new AddModsScreen(this)); return; }
                        group = g; scroll = 0; method_25426();
                    }); b.ghost = true; b.selected = () -> group == g; method_37063(b);
        }
        var shown = entries.stream().filter(e -> (group == 0 || category(e) == group) &&
                (e.name + " " + e.detail).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))).toList();
        int cols = w >= 510 ? 3 : 2, cardW = (w - 32 - (cols - 1) * 8) / cols, cardH = 72;
        maxScroll = Math.max(0, ((shown.size() + cols - 1) / cols) * cardH - (h - 111));
        scroll = Math.min(scroll, maxScroll);
        for (int i = 0; i < shown.size(); i++) {
            var c = new Card(x + 16 + (i % cols) * (cardW + 8), y + 84 + (i / cols) * cardH - scroll, cardW, shown.get(i));
            c.field_22763 = c.method_46427() >= y + 81 && c.method_46427() + c.method_25364() <= y + h - 25;
            cards.add(c); method_25429(c);
        }
        if (!query.isEmpty()) method_48265(search);
    }

    @Override public void method_25393() { motion.tick(); if (!query.equals(search.method_1882())) { query = search.method_1882(); scroll = 0; method_25426(); method_48265(search); } }
    @Override public void method_25420(class_332 c, int mx, int my, float d) {
        if (ModConfig.data.menuBlur && field_22787.field_1687 != null) method_57734(c);
    }
    @Override public void method_25394(class_332 c, int fx, int fy, float delta) {
        c.method_25294(0, 0, field_22789, field_22790, 0x77000000);
        StarField.draw(c, field_22789, field_22790, field_22787.field_1687 == null);
        c.method_51448().pushMatrix();
        c.method_51448().scale(scale, scale);
        int mx = Math.round(fx / scale), my = Math.round(fy / scale);
        Ui.surface(c, x - 49, y, 40, h, 15); Ui.surface(c, x, y, w, h, 16);
        Ui.text(c, "Mods", x + 16, y + 16, Ui.WHITE);
        Ui.text(c, entries.stream().filter(e -> e.state != null && e.state.getAsBoolean()).count() + " enabled \u00b7 "
                + entries.size() + " controls", x + 16, y + 32, Ui.MUTED);
        Ui.box(c, x + w - 184, y + 12, 168, 28, 13, 0xff151515, 0xff282828);
        super.method_25394(c, mx, my, delta); c.method_44379(x + 12, y + 81, x + w - 12, y + h - 25);
        for (var card : cards) card.method_25394(c, mx, my, delta);
        if (cards.isEmpty()) Ui.center(c, "No matching mods", x + w / 2, y + 110, Ui.MUTED);
        c.method_44380();
        if (maxScroll > 0) { int trackH = h - 108, thumbH = Math.max(20, trackH * trackH / (trackH + maxScroll));
            Ui.rounded(c, x + w - 6, y + 83 + scroll * (trackH - thumbH) / maxScroll, 5, thumbH, 2,
                    scrollDragging ? Ui.WHITE : Ui.MUTED); }
        Ui.text(c, "F8 stops controls", x + 16, y + h - 16, Ui.FAINT);
        motion.draw(c, x, y, w, h);
        c.method_51448().popMatrix();
    }
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        class_11909 scaled = new class_11909(click.comp_4798() / scale, click.comp_4799() / scale, click.comp_4800());
        if (scaled.method_74245() == 0 && maxScroll > 0 && scaled.comp_4798() >= x + w - 15 && scaled.comp_4798() < x + w &&
                scaled.comp_4799() >= y + 83 && scaled.comp_4799() < y + h - 25) {
            int trackH = h - 108, thumbH = Math.max(20, trackH * trackH / (trackH + maxScroll));
            double thumbY = y + 83 + (double) scroll * (trackH - thumbH) / maxScroll;
            scrollGrab = scaled.comp_4799() >= thumbY && scaled.comp_4799() <= thumbY + thumbH ?
                    scaled.comp_4799() - thumbY : thumbH / 2.0;
            scrollDragging = true; dragScroll(scaled.comp_4799()); return true;
        }
        if (scaled.comp_4799() >= y + 81 && scaled.comp_4799() < y + h - 25) for (var c : cards) {
            if (c.method_25402(scaled, doubled)) { method_25395(c); return true; }
        }
        for (var c : cards) c.field_22763 = false;
        boolean handled = super.method_25402(scaled, doubled);
        for (var c : cards) c.field_22763 = c.method_46427() >= y + 81 && c.method_46427() + c.method_25364() <= y + h - 25;
        return handled;
    }
    private void dragScroll(double mouseY) {
        int trackH = h - 108, thumbH = Math.max(20, trackH * trackH / (trackH + maxScroll));
        double fraction = Math.max(0, Math.min(1, (mouseY - y - 83 - scrollGrab)
                / Math.max(1, trackH - thumbH)));
        scroll = (int) Math.round(fraction * maxScroll); method_25426();
    }
    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (scrollDragging) {
            dragScroll(click.comp_4799() / scale); return true;
        }
        return super.method_25403(new class_11909(click.comp_4798() / scale, click.comp_4799() / scale, click.comp_4800()),
                offsetX / scale, offsetY / scale);
    }
    @Override public boolean method_25406(class_11909 click) {
        if (scrollDragging) { scrollDragging = false; return true; }
        return super.method_25406(new class_11909(click.comp_4798() / scale, click.comp_4799() / scale, click.comp_4800()));
    }
    @Override public boolean method_25401(double mx, double my, double hs, double vs) {
        double px = mx / scale, py = my / scale;
        if (px >= x && px < x + w && py > y + 81 && py < y + h - 25) { scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (vs * 30))); method_25426(); return true; }
        return false;
    }
    @Override public boolean method_25404(class_11908 input) { if (input.comp_4795() == GLFW.GLFW_KEY_F8) { TaskRunner.emergencyStop(); return true; } return super.method_25404(input); }
    public boolean controlVisible(class_339 control) {
        return !cards.contains(control) || (control.method_46427() >= y + 81 && control.method_46427() + control.method_25364() <= y + h - 25);
    }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { ModConfig.save(); motion.close(ScreenClose::closeAll); }

    private final List<Card> cards = new ArrayList<>();

    private static class Card extends ThatAiScreen.Control {
        final Entry entry; float hover, knob; long frame = System.nanoTime();

        Card(int x, int y, int w, Entry entry) {
            super(x, y, w, 64, () -> entry.name, () -> { entry.action.run(); ModConfig.save(); });
            this.entry = entry;
            knob = entry.state != null && entry.state.getAsBoolean() ? 1 : 0;
            method_47400(class_7919.method_47407(Ui.ui(entry.name + " \u00b7 " + entry.detail)));
        }
        @Override public void method_25348(class_11909 click, boolean doubled) {
            if (!q0061.allows(entry.name)) { q0061.require(entry.name); return; }
            // Clicking the card body opens the detail page; the toggle area on the right flips the feature.
            if (entry.state != null && click.comp_4798() < method_46426() + method_25368() - 43) { var mc = class_310.method_1551();
                mc.method_1507(new FeatureScreen(mc.field_1755, entry.name, entry.state, entry.action));
            } else super.method_25348(click, doubled);
        }
        @Override protected void method_48579(class_332 c, int mx, int my, float delta) {
            long now = System.nanoTime();
            float animationStep = Math.min(1f, (now - frame) / 140_000_000f); frame = now;
            boolean available = q0061.allows(entry.name);
            method_47400(class_7919.method_47407(Ui.ui(available ? entry.name + " \u00b7 " + entry.detail
                    : entry.name + " \u00b7 Not available \u00b7 " + q0061.rankHint(entry.name))));
            boolean on = entry.state != null && entry.state.getAsBoolean();
            hover += ((method_25367() ? 1 : 0) - hover) * animationStep;
            knob += ((on ? 1 : 0) - knob) * animationStep;
            Ui.box(c, method_46426(), method_46427(), method_25368(), 64, 13, Ui.blend(0xff141414, 0xff242424, hover),
                    on ? 0xff737373 : Ui.blend(0xff242424, 0xff555555, hover));
            Ui.rounded(c, method_46426() + 10, method_46427() + 16, 32, 32, 11, 0xff292929);
            c.method_51427(new class_1799(available ? ModsScreen.item(entry.name) : class_1802.field_8077),
                    method_46426() + 17, method_46427() + 23);
            Ui.text(c, Ui.trim(entry.name, method_25368() - 89), method_46426() + 52, method_46427() + 17, Ui.WHITE);
            Ui.text(c, Ui.trim(available ? entry.detail : q0061.rankHint(entry.name), method_25368() - 67),
                    method_46426() + 52, method_46427() + 37, Ui.MUTED);
            int toggleX = method_46426() + method_25368() - 38;
            if (!available) c.method_51427(new class_1799(class_1802.field_8077), toggleX + 6, method_46427() + 23);
            else if (entry.state == null) Ui.text(c, "\u203A", toggleX + 13, method_46427() + 22, Ui.WHITE);
            else {
                Ui.rounded(c, toggleX, method_46427() + 23, 28, 14, 7,
                        Ui.blend(0xff444444, Ui.WHITE, knob));
                Ui.rounded(c, toggleX + 2 + Math.round(knob * 14), method_46427() + 26, 8, 8, 4,
                        Ui.blend(0xffcccccc, 0xff111111, knob));
            }
        }
    }

    private static class_1792 item(String name) {
        return switch (name) {
            case "DonutMode", "Scan area", "Coordinates" -> class_1802.field_8251;
            case "Clock", "Stopwatch", "Day counter", "TPS display" -> class_1802.field_8557;
            case "Totem lock", "Auto-totem" -> class_1802.field_8288;
            case "Freecam", "Freelook" -> class_1802.field_8449;
            case "Fly" -> class_1802.field_8833;
            case "Reach" -> class_1802.field_27070;
            case "Sword assist" -> class_1802.field_8802;
            case "Auto breach" -> class_1802.field_49814;
            case "Crosshair" -> class_1802.field_8107;
            case "Teleport" -> class_1802.field_8634;
            case "Health display" -> class_1802.field_8463;
            case "Armor display" -> class_1802.field_8058;
            case "X-ray", "Nearest tree", "Dig down", "Path tasks" -> class_1802.field_8377;
            case "Zoom" -> class_1802.field_27070;
            case "No fog", "Fullbright" -> class_1802.field_16539;
            case "Voice chat", "Ambient sound" -> class_1802.field_8643;
            case "Auto sprint", "Speedometer", "Walk forward" -> class_1802.field_8285;
            default -> class_1802.field_8529;
        };
    }

    private static int category(Entry entry) {
        String name = entry.name.toLowerCase(Locale.ROOT);
        if (name.contains("sword") || name.contains("totem") || name.contains("breach") || name.equals("air place")) return 1;
        if (entry.group == 2) return 2;
        if (name.equals("performance") || name.equals("clean view")) return 3;
        if (List.of("zoom", "no fog", "fullbright", "freelook", "freecam", "nametags",
                "tracers", "x-ray", "crosshair").contains(name)) return 4;
        return Arrays.asList(Modules.HUD).contains(entry.name) || name.equals("stopwatch") ? 5 : 6;
    }
}
