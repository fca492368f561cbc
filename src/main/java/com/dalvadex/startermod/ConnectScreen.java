/*
 * Shows a centered panel that guides the player through copying a game code and linking it on a
 * website dashboard, with buttons built from ThatAiScreen.Control. The copy button's label and
 * action read q0061's state: with no code its action calls q0061.pair, and otherwise it puts the
 * code on the clipboard. Rendering draws the panel text, then the widgets, then a wrapped status
 * line from q0061 below the panel. Both close buttons and method_25419 go through
 * q0044.exitPrompt.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ConnectScreen extends class_437 {
private int x;
    private int y;
    private int w;
    private int h;

    public ConnectScreen() {
        super(Ui.ui("Connect ThatAI"));
    }

    @Override protected void method_25426() {
        method_37067();
        // The panel is at most 360 wide and keeps 12 pixels of margin per side on narrow windows;
        // e.g. a 300-wide window gives w = 276 and x = (300 - 276) / 2 = 12.
        w = Math.min(360, field_22789 - 24);
        h = 248;
        x = (field_22789 - w) / 2;
        // The top is clamped to 8, so a window shorter than the 248-pixel panel pins it near the
        // top instead of placing it above the screen.
        y = Math.max(8, (field_22790 - h) / 2);
        // Label and action are passed as lambdas, so the text and behaviour follow q0061's state
        // each time Control reads them rather than being fixed at layout.
        ThatAiScreen.Control copy = new ThatAiScreen.Control(x + 22, y + 132, w - 44, 31,
                () -> q0061.pairingBusy() ? "Creating code…" : q0061.code.isEmpty() ? "Copy game code" : "Copy code again",
                () -> {
                    if (q0061.code.isEmpty()) {
                        q0061.pair();
                    } else {
                        field_22787.field_1774.method_1455(q0061.code);
                        StarterModClient.notify("Game code copied. Paste it on your dashboard.", false);
                    }
                });
        copy.primary = true;
        method_37063(copy);
        method_37063(new ThatAiScreen.Control(x + 22, y + 171, w - 44, 28,
                () -> "Open dashboard  >",
                () -> StarterModClient.openUrl("https://console-site.example/console")));
        ThatAiScreen.Control close = new ThatAiScreen.Control(x + w - 35, y + 12, 22, 22,
                () -> "×", q0044::exitPrompt);
        close.ghost = true;
        method_37063(close);
        ThatAiScreen.Control back = new ThatAiScreen.Control(x + 22, y + 210, w - 44, 22,
                () -> "Back to Minecraft", q0044::exitPrompt);
        back.ghost = true;
        method_37063(back);
    }

    @Override public void method_25394(net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x80000000);
        Ui.surface(context, x, y, w, h, 16);
        Ui.text(context, "THATAI  /  CONNECT", x + 22, y + 20, Ui.MUTED);
        Ui.title(context, "Your game. Your account.", x + 22, y + 43);
        Ui.text(context, "1   Copy your game code below.", x + 23, y + 75, Ui.WHITE);
        Ui.text(context, "2   Paste it into your website dashboard.", x + 23, y + 92, Ui.MUTED);
        Ui.text(context, "3   This menu unlocks automatically.", x + 23, y + 109, Ui.MUTED);
        super.method_25394(context, mouseX, mouseY, delta);
        // A blank status or "Console off" hides the helper text; once a code exists, a fixed
        // waiting message replaces q0061.status.
        if (!q0061.status.isBlank() && !q0061.status.equals("Console off")) {
            String helper = q0061.code.isEmpty() ? q0061.status
                    : "Code copied · waiting for your website link";
            int textY = y + h + 10;
            // Status lines below the panel stop before running off the screen.
            for (net.minecraft.class_5481 line : Ui.lines(helper, w - 12)) {
                context.method_51430(field_22793, line, x + 6, textY, Ui.MUTED, false);
                textY += 11;
                if (textY > field_22790 - 10) break;
            }
        }
    }

    @Override public void method_25419() {
        q0044.exitPrompt();
    }

    @Override public boolean method_25421() {
        return false;
    }
}
