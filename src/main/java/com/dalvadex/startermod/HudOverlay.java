/*
 * Draws a client-side HUD layer and hooks screen events so that several feature widgets also draw
 * over screens and react to clicks on them. push keeps a rolling queue of the two newest messages,
 * each tagged with a role taken from its text prefix. draw later stacks these as cards above the
 * bottom edge, together with the live answer while StarterModClient is busy. register wires the
 * HUD callback to render and, on every screen init, adds after-render drawing, an extra button and
 * a click filter that consumes hits on the widgets. The click filter repeats draw's music panel
 * and chat-pill geometry in the same scaled units, so both must change together.
 */
package com.dalvadex.startermod;

import java.util.ArrayDeque;
import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_433;

@Environment(EnvType.CLIENT)
public final class HudOverlay {
    /**
     * Oldest entry at the head. push trims the queue to the two newest entries, and draw reads it
     * on each frame.
     */
    private static final ArrayDeque<Entry> messages = new ArrayDeque<>();

    public static void push(String text) {
        // A "You · " prefix gives role YOU and drops 6 characters, and "Notice · " gives NOTICE
        // and drops 9. Any other text keeps its full form under THATAI, so "Notice · Saved"
        // becomes NOTICE with text "Saved". The timestamp feeds the 15-second expiry in draw.
        boolean you = text.startsWith("You · ");
        messages.addLast(new Entry(you ? "YOU" : text.startsWith("Notice · ") ? "NOTICE" : "THATAI", you ? text.substring(6) : text.startsWith("Notice · ") ? text.substring(9) : text, System.currentTimeMillis()));
        while (messages.size() > 2) messages.removeFirst();
    }

    public static void register() {
        HudRenderCallback.EVENT.register((graphics, t) -> render(graphics));
        ScreenEvents.AFTER_INIT.register((client, scr, w, h) -> {
            // This is registered again on every init of each screen. render draws the same two
            // widgets only while field_1755 is null, and this hook draws them after each screen
            // renders.
            ScreenEvents.afterRender(scr).register((s, graphics, mx, my, delta) -> {
                NotificationCenter.draw(graphics, s.field_22789); VoiceCalls.draw(graphics, s.field_22789); });
            // The button is added only to class_433 screens whose method_53558 returns true. It is
            // centred, because w / 2 - 51 with a width of 102 straddles the middle, and it opens
            // ThatAiScreen page 0 with this screen as parent.
            if (scr instanceof class_433 pause && pause.method_53558())
                Screens.getButtons(scr).add(class_4185.method_46430(Ui.ui("✦ ThatAI"), b -> ThatAiScreen.openPage(scr, 0)).method_46434(w / 2 - 51, 62, 102, 22).method_46431());
            ScreenMouseEvents.allowMouseClick(scr).register((screen, click) -> {
                // Only button 0 is inspected. Returning true lets the click reach the screen, and
                // returning false consumes it.
                if (click.method_74245() != 0) return true;
                if (VoiceCalls.hit(click.comp_4798(), click.comp_4799(), screen.field_22789)) { VoiceCalls.open(screen); return false; }
                // The VoiceCalls check above works without a player; the checks below need one.
                if (client.field_1724 == null) return true;
                if (ModConfig.data.voiceHud && AiVoice.hit(click.comp_4798(), click.comp_4799(), screen.field_22789)) {
                    AiVoice.toggle(); return false; }
                // by and the span from width - 110 to width - 8 match the 102-wide chat pill that
                // draw places at height - 43 on class_408 screens. Both require a width of at
                // least 450, so a click here flips chatToAi and saves it.
                int by = screen.field_22790 - 43;
                if (screen instanceof class_408 && screen.field_22789 >= 450 && click.comp_4798() >= screen.field_22789 - 110 && click.comp_4798() <= screen.field_22789 - 8 && click.comp_4799() >= by && click.comp_4799() <= by + 18) {
                    ModConfig.data.chatToAi = !ModConfig.data.chatToAi; ModConfig.save(); return false;
                }
                // Clicks count only while the music panel is shown, which is the same condition
                // draw uses.
                if (!ModConfig.data.musicHud || Modules.on("Clean View")) return true;
                // The click is divided by musicScale so it lands in draw's scaled space. For
                // example, scale 0.65 and width 1000 give sw = 1538 and left = 1412.
                float s = musicScale(); double x = click.comp_4798() / s, y = click.comp_4799() / s; int sw = Math.round(screen.field_22789 / s), left = sw - 126;
                if (y < 12 || y > 45 || x < left || x > sw - 12) return true;
                // The first 27 units toggle playback. The rest maps onto the 69-wide slider that
                // starts at left + 34, so x = left + 68.5 sets volume 0.5.
                if (x < left + 27) AmbientMusic.toggle(); else { AmbientMusic.volume((float) ((x - left - 34) / 69)); ModConfig.save(); }
                return false;
            });
        });
    }

    /**
     * Module overlays draw first and the panel draw second. The two widgets are then sized by
     * method_4486 of method_22683.
     */
    private static void render(class_332 graphics) {
        Modules.draw(graphics); draw(graphics);
        if (class_310.method_1551().field_1755 == null) VoiceCalls.draw(graphics, class_310.method_1551().method_22683().method_4486());
        if (class_310.method_1551().field_1755 == null) NotificationCenter.draw(graphics, class_310.method_1551().method_22683().method_4486());
    }

    private static void draw(class_332 graphics) {
        class_310 client = class_310.method_1551(); if (client.field_1724 == null) return;
        if (client.field_1755 == null && (TaskRunner.active || CombatAssist.autoTotem || CombatAssist.swordAssist)) {
            // A running task takes priority over the combat flags. With both combat flags set, the
            // pill reads "Totem + Sword assist · F8".
            String text = (TaskRunner.active ? "Task · " + TaskRunner.steps + " steps" : (CombatAssist.autoTotem ? "Totem" : "") + (CombatAssist.autoTotem && CombatAssist.swordAssist ? " + " : "") + (CombatAssist.swordAssist ? "Sword assist" : "")) + " · F8";
            Ui.box(graphics, 8, 10, Ui.width(text) + 16, 18, 6, 0xCE080808, 0x60444444); Ui.text(graphics, text, 16, 15, Ui.WHITE);
        }
        if (ModConfig.data.musicHud && !Modules.on("Clean View")) {
            // left is computed in scaled units, so the 114-wide panel always ends 12 units from
            // the scaled right edge.
            float s = musicScale(); graphics.method_51448().pushMatrix(); graphics.method_51448().scale(s, s); int left = Math.round(client.method_22683().method_4486() / s) - 126;
            Ui.box(graphics, left, 12, 114, 33, 14, 0xE80C0C0F, 0xFF515159); Ui.text(graphics, ModConfig.data.musicEnabled ? "Ⅱ" : "▷", left + 10, 24, Ui.WHITE);
            Ui.text(graphics, "Quiet orbit", left + 33, 18, Ui.MUTED); Ui.rounded(graphics, left + 34, 34, 69, 2, 1, 0xFF55555D);
            Ui.rounded(graphics, left + 34, 34, Math.round(69 * ModConfig.data.musicVolume), 2, 1, Ui.WHITE);
            // The 6-wide knob starts at left + 31 plus the fill length, so its centre sits exactly
            // on the end of the fill.
            Ui.rounded(graphics, left + 31 + Math.round(69 * ModConfig.data.musicVolume), 31, 6, 8, 3, Ui.WHITE); graphics.method_51448().popMatrix();
        }
        if (ModConfig.data.voiceHud && !(client.field_1755 instanceof ThatAiScreen)) AiVoice.draw(graphics, client.method_22683().method_4486());
        XrayScanner.draw(graphics); Stopwatch.draw(graphics);
        // While ThatAiScreen is open, the chat cards, the chat pill and the thinking indicator are
        // all skipped.
        if (client.field_1755 instanceof ThatAiScreen) return;
        boolean thinking = StarterModClient.liveChatId != null && StarterModClient.busy();
        if (ModConfig.data.repliesInChat && (!(client.field_1755 instanceof class_408) || ModConfig.data.chatToAi)) {
            int width = Math.min(320, client.method_22683().method_4486() - 28), bottom = client.method_22683().method_4502() - 68; var live = new ArrayList<Entry>();
            // A message stays visible while a class_408 screen is open, while it is less than
            // 15000 ms old, or while an answer is streaming.
            for (var message : messages) if (client.field_1755 instanceof class_408 || System.currentTimeMillis() - message.time < 15000 || thinking) live.add(message);
            // The streaming text is appended as a temporary THATAI card, so it is placed first, at
            // the bottom.
            if (thinking && !StarterModClient.liveAnswer.isEmpty()) live.add(new Entry("THATAI", StarterModClient.liveAnswer, System.currentTimeMillis()));
            int room = Math.max(50, client.method_22683().method_4502() - 128);
            // Cards are laid out newest first, climbing upward from bottom. room is the remaining
            // vertical budget, at least 50, and the loop stops once it drops to 30 or below.
            for (int i = live.size() - 1; i >= 0 && room > 30; i--) { Entry message = live.get(i); var lines = Ui.lines(message.text, width - 24);
                // The line count is clamped between 1 and 8 by room. With room 200, (200 - 27) /
                // 12 = 14 is capped at 8, giving a height of 122. The next card then has room 73
                // and shows 3 lines.
                int shown = Math.min(lines.size(), Math.max(1, Math.min(8, (room - 27) / 12))), height = 26 + shown * 12, top = bottom - height;
                Ui.box(graphics, 7, top, width, height, 9, 0xED0C0C0F, 0xFF44444B); Ui.text(graphics, message.role, 19, top + 8, Ui.MUTED);
                for (int k = 0; k < shown; k++) graphics.method_51430(client.field_1772, lines.get(k), 19, top + 23 + k * 12, Ui.WHITE, false);
                // Only the first shown lines are printed. An ellipsis in the corner marks that the
                // text was cut.
                if (shown < lines.size()) Ui.text(graphics, "…", width - 9, bottom - 13, Ui.MUTED);
                room -= height + 5; bottom = top - 5; }
        }
        if (client.field_1755 instanceof class_408) { int width = client.method_22683().method_4486(); if (width >= 450) {
            int y = client.method_22683().method_4502() - 43; Ui.box(graphics, width - 110, y, 102, 18, 6, 0xED101014, 0x7044444B); Ui.text(graphics, ModConfig.data.chatToAi ? "Chat: ThatAI ↔" : "Chat: Server ↔", width - 103, y + 5, Ui.MUTED); } }
        else if (thinking) {
            // The number of dots cycles from 0 to 3, advancing every 400 ms.
            String text = "ThatAI · thinking" + ".".repeat((int) (System.currentTimeMillis() / 400 % 4)); int y = client.method_22683().method_4502() - 58; Ui.box(graphics, 8, y, Ui.width(text) + 16, 18, 6, 0xCE080808, 0x60444444); Ui.text(graphics, text, 16, y + 5, Ui.MUTED); }
    }

    /**
     * A method_4495 value of 2 gives 0.65, and any value up to 1.3 keeps the scale at 1.
     */
    private static float musicScale() { return (float) Math.min(1.0, 1.3 / class_310.method_1551().method_22683().method_4495()); }
    @Environment(EnvType.CLIENT) private record Entry(String role, String text, long time) {}
}
