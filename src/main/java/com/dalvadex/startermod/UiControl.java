/*
 * Finds and clicks on-screen buttons by their label, and sends a single attack or use click into
 * the world. buttons() collects the candidate widgets of the current screen. label() and
 * normalized() turn each widget into a comparable string. ui() requires exactly one normalized
 * match before clicking it at its center, and labels() supplies the list shown when nothing
 * matches. game() runs a fixed series of refusal checks before it closes chat or ThatAiScreen and
 * invokes the click through MinecraftClickInvoker.
 */
package com.dalvadex.startermod;

import com.dalvadex.startermod.mixin.MinecraftClickInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_4264;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class UiControl {
    /**
     * ThatAiScreen.Control labels come from its label supplier. Other buttons use their message text.
     */
    private static String label(class_339 button) {
        return button instanceof ThatAiScreen.Control control ? control.label.get() : button.method_25369().getString();
    }

    /**
     * Lowercases, drops every character that is not a letter, digit or space, trims, then
     * collapses space runs, e.g. "Save & Quit!" becomes "save  quit" and then "save quit".
     */
    private static String normalized(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} ]", "").trim().replaceAll(" +", " ");
    }

    /**
     * A child qualifies only if it is a class_4264 or a ThatAiScreen.Control and has both
     * field_22763 and field_22764 set. On the four custom screens any vertical position is
     * accepted; elsewhere its span from method_46427() to that plus method_25364() must lie within
     * 0..field_22790. ThatAiScreen and ModsScreen additionally veto via controlVisible. A null
     * screen yields an empty list.
     */
    private static List<class_339> buttons(class_437 screen) {
        var result = new ArrayList<class_339>();
        if (screen == null) return result;
        for (class_364 child : screen.method_25396())
            if (child instanceof class_339 button && (button instanceof class_4264 || button instanceof ThatAiScreen.Control)
                && button.field_22763 && button.field_22764
                && (screen instanceof ThatAiScreen || screen instanceof AddModsScreen || screen instanceof ModsScreen || screen instanceof FeatureScreen
                || button.method_46427() >= 0 && button.method_46427() + button.method_25364() <= screen.field_22790)
                && (!(screen instanceof ThatAiScreen menu) || menu.controlVisible(button))
                && (!(screen instanceof ModsScreen panel) || panel.controlVisible(button)))
                result.add(button);
        return result;
    }

    public static String labels() {
        // At most the first 14 labels are joined with " | "; an empty list gives "none".
        return buttons(class_310.method_1551().field_1755).stream().map(UiControl::label).limit(14)
            .reduce((left, right) -> left + " | " + right).orElse("none");
    }

    public static String ui(String target) {
        class_437 screen = class_310.method_1551().field_1755;
        var expected = normalized(target);
        var matches = buttons(screen).stream().filter(button -> normalized(label(button)).equals(expected)).toList();
        if (matches.isEmpty()) return "No visible enabled button named '" + target + "'. Visible buttons: " + labels();
        // Ambiguous labels are refused rather than clicking the first match.
        if (matches.size() != 1) return "More than one button matches. Please specify a different target.";
        class_339 button = matches.getFirst(); String label = label(button);
        // Clicks at the button's center, e.g. x=100 and width 50 give 125.0.
        button.method_25348(new class_11909(button.method_46426() + button.method_25368() / 2.0,
            button.method_46427() + button.method_25364() / 2.0, new class_11910(0, 0)), false);
        return "Clicked '" + label + "'.";
    }

    public static String game(String buttonName) {
        var client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return "Join a world before requesting a game click.";
        // These two flags are set before the freecam, busy and screen checks, so they stay on even
        // when a later check refuses the click.
        ModConfig.data.gameControls = true; TaskRunner.enabled = true;
        if (Freecam.active) return "Exit freecam before clicking in the world.";
        if (TaskRunner.active || GameActions.busy()) return "Stop the current task before clicking.";
        if (client.field_1755 != null && !(client.field_1755 instanceof ThatAiScreen) && !(client.field_1755 instanceof class_408))
            return "A menu is open. Name its button, or close it before clicking in the world.";
        if (!client.field_1724.method_5805() || client.field_1724.method_7325())
            return "Game clicks need a living, non-spectator player.";
        // Only chat or ThatAiScreen can still be open here, and it is closed so the click reaches the
        // world.
        if (client.field_1755 != null) client.method_1507(null);
        MinecraftClickInvoker invoker = (MinecraftClickInvoker) client;
        // Any name other than "left" is sent as a use click.
        if (buttonName.equals("left")) invoker.thatai$attack(); else invoker.thatai$use();
        return "Sent one " + buttonName + "-click at your crosshair. The game/server decides its effect.";
    }
}
