/*
 * Lays out a centred panel 266 pixels tall whose buttons create a game code, switch remote control
 * through q0061, open the console site, open the admin conversation and close everything. The init
 * step computes x, y and w, and rendering reuses them to draw the surface, title, hint and the
 * wrapped q0061.status text. Button labels are passed as lambdas, so the toggle label can follow
 * q0061.enabled.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Web console screen: pairing, remote control toggle and admin conversation. */
@Environment(EnvType.CLIENT)
public final class WebConsoleScreen extends net.minecraft.class_437 {
    private int x, y, w;
    public WebConsoleScreen() { super(Ui.ui("Web console")); }
    @Override protected void method_25426() {
        // Width is capped at 430 with a 12-pixel margin per side, and y never goes above 8. On
        // 854x480 this gives w=430, x=212, y=107.
        w = Math.min(430, field_22789 - 24); x = (field_22789 - w) / 2; y = Math.max(8, (field_22790 - 266) / 2);
        method_37063(new ThatAiScreen.Control(x + 18, y + 68, w - 36, 28, () -> "Create pairing code", q0061::pair));
        method_37063(new ThatAiScreen.Control(x + 18, y + 105, w - 36, 28, () -> q0061.enabled ? "Disable remote control" : "Enable linked console", q0061::toggle));
        method_37063(new ThatAiScreen.Control(x + 18, y + 142, w - 36, 28, () -> "Open console & ranks", () -> StarterModClient.openUrl("https://webconsole.example/console")));
        method_37063(new ThatAiScreen.Control(x + 18, y + 195, w - 36, 25, () -> "Admin conversation", () -> field_22787.method_1507(new AdminConversationScreen(this, ""))));
        method_37063(new ThatAiScreen.Control(x + 18, y + 228, w - 36, 24, () -> "Close", ScreenClose::closeAll));
    }
    @Override public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0x99000000); Ui.surface(ctx, x, y, w, 266, 18);
        Ui.title(ctx, "ThatAI · Web console", x + 18, y + 16); Ui.text(ctx, "F8 stops tasks and disconnects remote control", x + 18, y + 43, Ui.MUTED);
        // Status rows start at y+174, in the gap between the third button (ending y+170) and the
        // admin button at y+195, 11 pixels apart.
        super.method_25394(ctx, mouseX, mouseY, delta); int yy = y + 174;
        for (var row : Ui.lines(q0061.status, w - 36)) { ctx.method_51430(field_22793, row, x + 18, yy, Ui.MUTED, false); yy += 11; }
    }
    /**
     * Escape closes the whole screen chain instead of returning to a parent screen.
     */
    @Override public void method_25419() { ScreenClose.closeAll(); }
    @Override public boolean method_25421() { return false; }
}
