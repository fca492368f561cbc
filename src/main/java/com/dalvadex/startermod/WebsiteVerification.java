/*
 * Holds the latest website sign-in code in static state and shows it in a modal screen. receive
 * stores a new code, its expiry and the UUID of the account active at that moment, then announces
 * it in chat and the notification list, ignoring repeats of the same id. open shows the code
 * screen only while the code is unexpired and the same account is still signed in, returning 1
 * then and 0 otherwise. The screen closes itself when the account changes.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class WebsiteVerification {
    private static String id = "";
    private static String code = "";
    private static String profile = "";
    /**
     * Starts at 0, so open fails until a code has been received.
     */
    private static long expires;

    public static void receive(JsonObject body) {
        String next = body.get("id").getAsString();
        // A repeated id was already handled, so nothing is announced again.
        if (next.equals(id)) return;
        id = next;
        code = body.get("code").getAsString();
        // Compared with System.currentTimeMillis, so it is read as epoch milliseconds.
        expires = body.get("expiresAt").getAsLong();
        class_310 client = class_310.method_1551();
        // Binds the code to the account active when it arrived.
        profile = client.method_1548().method_44717().toString();
        client.field_1705.method_1743().method_1812(Ui.ui("ThatAI · Website sign-in code ready. Run /ai verification to view it."));
        NotificationCenter.notice("Website verification", "Code: " + code);
        // With no world loaded the screen opens at once; otherwise the code is only announced.
        if (client.field_1687 == null) open();
    }

    public static int open() {
        class_310 client = class_310.method_1551();
        if (System.currentTimeMillis() >= expires || !profile.equals(client.method_1548().method_44717().toString())) {
            StarterModClient.notify("Start signing in on the website to receive a code.", false);
            return 0;
        }
        // The current screen becomes the parent, so closing returns to it.
        client.method_1507(new CodeScreen(client.field_1755));
        return 1;
    }

    @Environment(EnvType.CLIENT)
    private static final class CodeScreen extends class_437 {
        final class_437 parent;
        int x;
        int y;
        int w;

        CodeScreen(class_437 parent) {
            super(Ui.ui("Website verification"));
            this.parent = parent;
        }

        @Override
        protected void method_25426() {
            w = Math.min(370, field_22789 - 24);
            x = (field_22789 - w) / 2;
            y = Math.max(12, (field_22790 - 190) / 2);
            method_37063(new ThatAiScreen.Control(x + w - 36, y + 12, 24, 24, () -> "×", this::method_25419));
            // Copying does nothing once the code has expired.
            method_37063(new ThatAiScreen.Control(x + 20, y + 140, w - 40, 28, () -> "Copy code", () -> {
                if (System.currentTimeMillis() < expires) field_22787.field_1774.method_1455(code);
            }));
        }

        @Override
        public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
            // Dims the whole window behind the centred card.
            g.method_25294(0, 0, field_22789, field_22790, 0xBB000000);
            Ui.surface(g, x, y, w, 190, 16);
            Ui.title(g, "Website sign-in", x + 20, y + 20);
            // Expiry is rechecked every frame, so the code turns into Expired while the screen is
            // open.
            Ui.center(g, System.currentTimeMillis() < expires ? code : "Expired", x + w / 2, y + 69, Ui.ACCENT);
            Ui.center(g, "Enter this code on ThatAI", x + w / 2, y + 98, Ui.MUTED);
            super.method_25394(g, mouseX, mouseY, partialTick);
        }

        // Close the screen if the active Minecraft account changed.
        @Override
        public void method_25393() { if (!profile.equals(field_22787.method_1548().method_44717().toString())) field_22787.method_1507(null); }

        @Override
        public void method_25419() { field_22787.method_1507(parent); }

        /**
         * Returning false keeps the game from pausing while the code is shown.
         */
        @Override
        public boolean method_25421() { return false; }
    }
}
