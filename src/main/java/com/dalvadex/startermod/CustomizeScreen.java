/*
 * Builds a client appearance editor in which each control writes directly into the shared
 * ModConfig.data and persists it through save(). Access comes from rank(), which reads q0044.
 * paid() means plus or premium, and permit() both checks that and leaves a refusal message in
 * status. Drawing and input share one scaled coordinate space from ScreenLayout: method_25394
 * scales the matrix, and the click handlers divide pointer coordinates by the same factor before
 * passing them on. The nested Range slider maps a horizontal pointer position onto a numeric
 * config field.
 */
package com.dalvadex.startermod;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public final class CustomizeScreen extends class_437 {
    /**
     * Screen shown again on close and handed to the tab navigation so a tab switch can return to
     * it.
     */
    private final class_437 parent;
    /**
     * Empty means the bottom line shows the default hint instead of a message.
     */
    private String status = "";
    private ThatAiScreen.Input panel;
    private ThatAiScreen.Input accent;
    /**
     * Assigned in method_25426; drawing and scaled() read it, so both need that method to have run
     * first.
     */
    private ScreenLayout layout;

    public CustomizeScreen(class_437 parent) {
        super(Ui.ui("Customize client"));
        this.parent = parent;
    }

    /**
     * Yields 2 for "premium", 1 for "plus" and 0 for any other tier or when q0044 is not active.
     * The comparison is case-sensitive, so "Plus" ranks 0.
     */
    private int rank() {
        return q0044.active() ? q0044.tier.equals("premium") ? 2 : q0044.tier.equals("plus") ? 1 : 0 : 0;
    }

    /**
     * Every editing control calls this after changing ModConfig.data, which keeps the applied
     * style and the stored config in step.
     */
    private void save() {
        Ui.applyStyle();
        ModConfig.save();
    }

    /**
     * Wraps the fixed label in a supplier and returns the control so callers can attach selected
     * or toggle suppliers.
     */
    private ThatAiScreen.Control button(int x, int y, int width, int height, String label, Runnable action) {
        return method_37063(new ThatAiScreen.Control(x, y, width, height, () -> label, action));
    }

    private boolean paid() {
        return rank() > 0;
    }

    /**
     * On a free tier this returns false and leaves the refusal text in status for the next frame,
     * and callers then skip their edits.
     */
    private boolean permit() {
        if (paid()) {
            return true;
        }
        status = "Plus or Premium unlocks full customization. Normal includes box shapes.";
        return false;
    }

    @Override
    protected void method_25426() {
        method_37067();
        layout = ScreenLayout.workspaceOf(field_22789, field_22790);
        int px = layout.x();
        int py = layout.y();
        ModConfig.Data data = ModConfig.data;
        // The tab rail starts 49 units left of the panel, which lines up with the 40-wide surface
        // drawn at px - 49 in method_25394.
        for (ThatAiScreen.Control control : MenuTabs.controls(px - 49, py, layout.h(), 7,
                page -> ThatAiScreen.openPage(parent, page), ScreenClose::closeAll)) method_37063(control);

        // Each preset's array index is what gets stored in uiPreset. Buttons step 118 apart, so
        // the sixth spans px+610 to px+720, the same right edge as the other rows (px+488+232).
        String[] presets = {"Obsidian", "Midnight", "Amethyst", "Evergreen", "Rose Gold", "Aurora"};
        for (int i = 0; i < 6; i++) {
            // A per-iteration copy, because the lambdas below need a value that does not change.
            int index = i;
            ThatAiScreen.Control select = button(px + 20 + i * 118, py + 68, 110, 28, presets[i], () -> {
                if (permit()) {
                    data.uiPreset = index;
                    // Clearing customColors matters because the selected highlight requires it to
                    // be false, so this preset lights up.
                    data.customColors = false;
                    save();
                }
            });
            select.selected = () -> data.uiPreset == index && !data.customColors;
            // The tooltip text is fixed when the screen is built, so a tier change shows only
            // after a rebuild.
            select.method_47400(class_7919.method_47407(Ui.ui(paid() ? "Apply theme" : "Plus or Premium required")));
        }

        // Range.change exempts labels containing "corners" from permit(), so both corner sliders
        // work on every tier. The int casts truncate slider values, for example 4 + 24 * 0.49 =
        // 15.76 becomes 15.
        method_37063(new Range(px + 20, py + 123, 338, "Panel corners", 4, 28,
                () -> data.panelRadius, value -> data.panelRadius = (int) value));
        method_37063(new Range(px + 382, py + 123, 338, "Control corners", 2, 16,
                () -> data.widgetRadius, value -> data.widgetRadius = (int) value));
        // Stored as a float between 0.75 and 1.25, and Range displays it as a percentage.
        method_37063(new Range(px + 20, py + 165, 338, "Client size", 0.75, 1.25,
                () -> data.uiSize, value -> data.uiSize = (float) value));
        method_37063(new Range(px + 382, py + 165, 338, "Fade duration (ms)", 60, 400,
                () -> data.animationMs, value -> data.animationMs = (int) value));

        button(px + 20, py + 210, 224, 28, "Star color", () -> {
            if (!permit()) return;
            // Cycles to the next color in this list. When the stored color is 0xEAB6B6 (index 4),
            // it becomes 0xFFD580. When the stored color is not in the list, current stays 0, so
            // the result is 0x91B8FF.
            int[] colors = {0xFFFFFF, 0x91B8FF, 0xC4A0FF, 0x8EDABB, 0xEAB6B6, 0xFFD580};
            int current = 0;
            for (int i = 0; i < colors.length; i++) if (colors[i] == data.starColor) current = i;
            data.starColor = colors[(current + 1) % colors.length];
            save();
        });
        button(px + 254, py + 210, 224, 28, "Stars / dots / squares", () -> {
            if (!permit()) return;
            // Steps through 0, 1, 2 and back to 0.
            data.starShape = (data.starShape + 1) % 3;
            save();
        });
        // The label is built once. floorMod keeps a negative stored value in range, so -1 shows
        // "Accent outline". The rebuild after the change is what makes the label show the new
        // value.
        button(px + 488, py + 210, 232, 28, "Box: " + new String[]{"Classic", "Soft", "Accent outline"}[Math.floorMod(data.boxLook, 3)], () -> {
            if (!permit()) return;
            data.boxLook = (data.boxLook + 1) % 3;
            save();
            method_25426();
        });
        // Toggle suppliers read the live field, so the on and off state follows data without a
        // rebuild.
        button(px + 20, py + 251, 224, 28, "Star animation", () -> { if (permit()) { data.starMotion = !data.starMotion; save(); } }).toggle = () -> data.starMotion;
        button(px + 254, py + 251, 224, 28, "Transitions", () -> { if (permit()) { data.uiAnimations = !data.uiAnimations; save(); } }).toggle = () -> data.uiAnimations;
        button(px + 488, py + 251, 232, 28, "Smooth text", () -> { if (permit()) { data.smoothFont = !data.smoothFont; save(); } }).toggle = () -> data.smoothFont;

        // The alpha byte is masked off so the field shows exactly "#RRGGBB", and 7 is that
        // string's length.
        panel = method_37063(new ThatAiScreen.Input(px + 30, py + 322, 202, 24, "Panel #RRGGBB"));
        panel.method_1852(String.format("#%06X", data.customPanel & 0x00FFFFFF));
        panel.method_1880(7);
        accent = method_37063(new ThatAiScreen.Input(px + 264, py + 322, 202, 24, "Accent #RRGGBB"));
        accent.method_1852(String.format("#%06X", data.customAccent & 0x00FFFFFF));
        accent.method_1880(7);
        panel.field_22763 = accent.field_22763 = paid();
        button(px + 488, py + 317, 232, 32, "Apply custom colors", () -> {
            if (!permit()) return;
            // Both fields must be "#" followed by exactly six hex digits, or nothing is stored.
            // OR-ing in 0xFF000000 forces full alpha, so "#91B8FF" is stored as 0xFF91B8FF, which
            // is a negative int.
            if (panel.method_1882().matches("#[0-9a-fA-F]{6}") && accent.method_1882().matches("#[0-9a-fA-F]{6}")) {
                data.customPanel = (int) (0xFF000000L | Long.parseLong(panel.method_1882().substring(1), 16));
                data.customAccent = (int) (0xFF000000L | Long.parseLong(accent.method_1882().substring(1), 16));
                data.customColors = true;
                save();
                status = "Colors saved.";
            } else status = "Enter a color like #91B8FF.";
        });

        // Saves and then rebuilds every control so the layout is recomputed. status is set after
        // the rebuild and survives it, because method_25426 does not reset it.
        button(px + 20, py + 371, 338, 28, "Apply size", () -> {
            if (!permit()) return;
            save();
            method_25426();
            status = "Size saved — fitted to your screen.";
        });
        // Not gated by permit(). Corner radii, which free tiers may edit, reset for everyone,
        // while all other appearance fields reset only for paid tiers.
        button(px + 382, py + 371, 338, 28, "Reset appearance", () -> {
            data.panelRadius = 16;
            data.widgetRadius = 10;
            if (paid()) {
                data.uiSize = 1.0F;
                data.uiPreset = 0;
                data.customColors = false;
                data.starColor = 0xFFFFFF;
                data.starShape = 0;
                data.boxLook = 0;
                data.starMotion = true;
                data.uiAnimations = true;
                data.smoothFont = true;
                data.animationMs = 180;
            }
            save();
            method_25426();
        });
    }

    /**
     * The pointer is divided by the layout scale before reaching super, so hover tests match the
     * scaled controls. At scale 1.25, x = 500 becomes 400.
     */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0x88000000);
        StarField.draw(g, field_22789, field_22790, field_22787.field_1687 == null);
        g.method_51448().pushMatrix();
        g.method_51448().scale(layout.scale(), layout.scale());
        int px = layout.x(), py = layout.y();
        Ui.surface(g, px - 49, py, 40, layout.h(), 15);
        Ui.surface(g, px, py, layout.w(), layout.h(), 16);
        Ui.text(g, "Customize", px + 20, py + 20, Ui.WHITE);
        Ui.text(g, paid() ? "Your colors. Your space." : "Box shapes included · Plus unlocks everything here", px + 20, py + 39, Ui.MUTED);
        Ui.text(g, "SHAPES & SIZE", px + 20, py + 104, Ui.MUTED);
        Ui.text(g, "PANEL COLOR                     ACCENT COLOR", px + 20, py + 298, Ui.MUTED);
        // These frames sit behind the two color inputs. Each input is inset 10 units horizontally,
        // and vertically it sits 5 units below the frame's top and 3 units above its bottom.
        Ui.box(g, px + 20, py + 317, 224, 32, 8, 0xFF161616, 0xFF393939);
        Ui.box(g, px + 254, py + 317, 224, 32, 8, 0xFF161616, 0xFF393939);
        super.method_25394(g, Math.round(mouseX / layout.scale()), Math.round(mouseY / layout.scale()), delta);
        // The icon appears in the panel's top-right corner only for free tiers.
        if (!paid()) g.method_51427(new class_1799(class_1802.field_8077), px + layout.w() - 38, py + 20);
        // The message is trimmed to the panel width minus 40 so it stays inside the panel.
        Ui.text(g, Ui.trim(status.isEmpty() ? "Changes save automatically · size 75–125%" : status, layout.w() - 40), px + 20, py + 418, Ui.MUTED);
        g.method_51448().popMatrix();
    }

    /**
     * Divides only the two coordinates by the layout scale and passes the third component through
     * unchanged.
     */
    private class_11909 scaled(class_11909 click) {
        return new class_11909(click.comp_4798() / layout.scale(), click.comp_4799() / layout.scale(), click.comp_4800());
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        return super.method_25402(scaled(click), doubled);
    }

    public boolean method_25406(class_11909 click) {
        return super.method_25406(scaled(click));
    }

    /**
     * Drag deltas are scaled as well, so a drag distance matches the scaled controls.
     */
    public boolean method_25403(class_11909 click, double dx, double dy) {
        return super.method_25403(scaled(click), dx / layout.scale(), dy / layout.scale());
    }

    /**
     * Saves again before returning to parent, so any pending edits are persisted.
     */
    public void method_25419() {
        save();
        field_22787.method_1507(parent);
    }

    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    private final class Range extends ThatAiScreen.Control {
        final String label;
        final double min;
        final double max;
        final DoubleSupplier get;
        final DoubleConsumer set;

        Range(int x, int y, int width, String label, double min, double max, DoubleSupplier get, DoubleConsumer set) {
            super(x, y, width, 30, () -> label, () -> {
            });
            this.label = label;
            this.min = min;
            this.max = max;
            this.get = get;
            this.set = set;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
            // Positions are fixed offsets: the label at +8, the track from +170 and 108 wide, and
            // the value text at +292. change() relies on these same numbers.
            Ui.text(g, label, method_46426() + 8, method_46427() + 10, Ui.WHITE);
            int bx = method_46426() + 170;
            int bw = 108;
            Ui.rounded(g, bx, method_46427() + 14, bw, 3, 2, Ui.MUTED);
            double value = get.getAsDouble();
            // The clamp keeps the knob on the track when the stored value is out of range, so a
            // panelRadius of 40 puts the knob at the track's right end.
            double amount = (value - min) / (max - min);
            int knob = bx + (int) (Math.max(0, Math.min(1, amount)) * bw);
            Ui.rounded(g, knob - 3, method_46427() + 10, 8, 11, 4, Ui.ACCENT);
            // Only Client size has max < 2, so it alone shows a percentage, where 1.1 shows
            // "110%". The others show rounded numbers.
            Ui.text(g, max < 2 ? (Math.round(get.getAsDouble() * 100) + "%") : (Math.round(get.getAsDouble()) + ""), method_46426() + 292, method_46427() + 10, Ui.MUTED);
        }

        private void change(double mouseX) {
            // Corner sliders skip the tier check, while every other slider goes through permit().
            if (!label.contains("corners") && !permit()) return;
            // Maps the pointer onto the track. An offset of 224 from the control's left gives (224
            // - 170) / 108 = 0.5, so Panel corners becomes 4 + 24 * 0.5 = 16.
            double amount = Math.max(0, Math.min(1, (mouseX - method_46426() - 170.0) / 108.0));
            set.accept(min + (max - min) * amount);
            save();
        }

        /**
         * Clicks and drags both set the value from the pointer x, which the screen has already
         * divided by the layout scale.
         */
        public void method_25348(class_11909 click, boolean doubled) {
            change(click.comp_4798());
        }

        protected void method_25349(class_11909 click, double dx, double dy) {
            change(click.comp_4798());
        }
    }
}
