/*
 * Shows the signed-in player's name, UUID, skin head and ThatAI plan line on one scaled panel. The
 * panel has a close control and two buttons that open CustomizeScreen or MinecraftProfileScreen
 * with this screen as their parent. method_25426 builds the ScreenLayout and the controls, and
 * method_25394 draws the panel under a scale matrix taken from that same layout. The mouse
 * overrides divide pointer positions by that scale so clicks reach controls placed in unscaled
 * panel coordinates.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Profile & customization, opened from the account badge on HomeScreen: who is signed in, their
 * ThatAI plan, and the ways to change the look and check the profile.
 */
@Environment(EnvType.CLIENT)
public final class ProfileScreen extends class_437 {
    /**
     * Shown again by method_25419; the two sub-screens get this screen as their parent instead, so
     * they come back here.
     */
    private final class_437 parent;
    /**
     * Set in method_25426 and read by drawing and by the mouse mapping, so both rely on
     * method_25426 having run first.
     */
    private ScreenLayout layout;

    public ProfileScreen(class_437 parent) { super(Ui.ui("Profile & customization")); this.parent = parent; }

    @Override protected void method_25426() {
        // Panel position, width and scale come from the current window size on every rebuild; x, y
        // and w are panel coordinates before scaling.
        method_37067(); layout = ScreenLayout.of(field_22789, field_22790); int x = layout.x(), y = layout.y(), w = layout.w();
        // Sits 36 in from the panel's right edge and calls method_25419, the same path as any
        // other close.
        method_37063(new ThatAiScreen.Control(x + w - 36, y + 14, 22, 22, () -> "×", this::method_25419)).ghost = true;
        method_37063(new ThatAiScreen.Control(x + 20, y + 170, w - 40, 32, () -> "Customize UI", () -> field_22787.method_1507(new CustomizeScreen(this)))).primary = true;
        method_37063(new ThatAiScreen.Control(x + 20, y + 210, w - 40, 32, () -> "Check Minecraft profile", () -> field_22787.method_1507(new MinecraftProfileScreen(this))));
    }

    /**
     * method_57734 runs only when menuBlur is on and a world is loaded; otherwise nothing is drawn
     * here.
     */
    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { if (ModConfig.data.menuBlur && field_22787.field_1687 != null) method_57734(g); }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0x88000000);
        // The last argument is true only when no world is loaded.
        StarField.draw(g, field_22789, field_22790, field_22787.field_1687 == null);
        // Everything up to popMatrix is drawn in scaled panel space.
        g.method_51448().pushMatrix(); g.method_51448().scale(layout.scale(), layout.scale());
        int x = layout.x(), y = layout.y(); String name = field_22787.method_1548().method_1676();
        Ui.surface(g, x, y, layout.w(), layout.h(), 18);
        Ui.title(g, "Profile", x + 20, y + 20);
        SkinHead.draw(g, name, field_22787.method_1548().method_44717().toString(), x + 20, y + 64, 64);
        Ui.text(g, name, x + 100, y + 72, Ui.WHITE);
        Ui.text(g, field_22787.method_1548().method_44717().toString(), x + 100, y + 90, Ui.MUTED);
        // When q0044.active() is true this reads "ThatAI " plus the tier in the accent colour;
        // otherwise it shows q0044.status, muted. It is trimmed to the panel width minus 120
        // because the text column starts 100 in.
        Ui.text(g, Ui.trim(q0044.active() ? "ThatAI " + q0044.tier : q0044.status, layout.w() - 120), x + 100, y + 108, q0044.active() ? Ui.ACCENT : Ui.MUTED);
        // Widgets get the mouse divided by the same scale and rounded, e.g. 300 at scale 1.5
        // becomes 200.
        super.method_25394(g, Math.round(mouseX / layout.scale()), Math.round(mouseY / layout.scale()), delta);
        g.method_51448().popMatrix();
    }

    // Mouse input is mapped into the scaled panel coordinates.
    private class_11909 scaled(class_11909 e) { return new class_11909(e.comp_4798() / layout.scale(), e.comp_4799() / layout.scale(), e.comp_4800()); }
    /**
     * Press and release both go through scaled, so a control sees matching coordinates for both.
     */
    @Override public boolean method_25402(class_11909 e, boolean doubled) { return super.method_25402(scaled(e), doubled); }
    @Override public boolean method_25406(class_11909 e) { return super.method_25406(scaled(e)); }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
