/*
 * Clickable card for one mod in a list. It shows an item icon chosen by keywords in the mod's id
 * and name, a trimmed title, an optional subtitle, and a hover highlight that fades in and out
 * over time.
 */
package com.dalvadex.startermod;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class ModCard extends ThatAiScreen.Control {
    private final class_1792 item;
    private float hover;
    /**
     * Start time for the hover easing; each draw replaces it with the current time.
     */
    private long frame = System.nanoTime();

    ModCard(int x, int y, int width, int height, String name, String id, Runnable action) {
        super(x, y, width, height, () -> name, action);
        // Id and name are joined and lowercased so that matches ignore case. The first matching
        // keyword group wins, so "Sodium Map" gets the performance icon, and text matching no
        // group falls back to the last item.
        String key = (id + " " + name).toLowerCase(Locale.ROOT);
        item = key.contains("sodium") || key.contains("performance") || key.contains("lithium") ? class_1802.field_8725
                : key.contains("iris") || key.contains("shader") ? class_1802.field_27063
                : key.contains("map") ? class_1802.field_8895
                : key.contains("chat") || key.contains("voice") ? class_1802.field_8643
                : key.contains("inventory") || key.contains("chest") ? class_1802.field_8106
                : key.contains("skin") || key.contains("account") ? class_1802.field_8575
                : key.contains("fabric") || key.contains("api") ? class_1802.field_8465
                : key.contains("build") || key.contains("schematic") ? class_1802.field_20390 : class_1802.field_8361;
    }

    @Override protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // Moves `hover` toward 1 while hovered and toward 0 otherwise, by the elapsed fraction of
        // 120 ms, capped at 1. A 60 ms gap covers half the remaining distance; gaps of 120 ms or
        // more jump straight to the target.
        hover += ((method_25367() ? 1F : 0F) - hover) * Math.min(1F, (now - frame) / 120_000_000F);
        frame = now;
        Ui.box(graphics, method_46426(), method_46427(), method_25368(), method_25364(), 10,
                Ui.blend(0xFF111114, 0xFF25252B, hover), Ui.blend(0xFF303036, Ui.ACCENT, hover * 0.4F));
        Ui.rounded(graphics, method_46426() + 6, method_46427() + 5, 28, 28, 8, 0xFF26262C);
        graphics.method_51427(new class_1799(item), method_46426() + 12, method_46427() + 11);
        // The width minus 53 leaves room for the 43-pixel icon column plus a right margin.
        Ui.text(graphics, Ui.trim(label.get(), method_25368() - 53), method_46426() + 43, method_46427() + 7, Ui.WHITE);
        if (subtitle != null) Ui.text(graphics, Ui.trim(subtitle.get(), method_25368() - 53), method_46426() + 43, method_46427() + 22, Ui.MUTED);
    }
}
