/*
 * Shows a modal card with a server address and a button that connects to that server, leaving any
 * current world first.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class ServerInviteScreen extends class_437 {
    private final class_437 parent; private final String server; private int x, y, w;
    public ServerInviteScreen(class_437 parent, String server) { super(Ui.ui("Server invitation")); this.parent = parent; this.server = server; }
    /**
     * The card is at most 370 wide and centred horizontally, and its top never goes above 8.
     */
    @Override protected void method_25426() { w = Math.min(370, field_22789 - 24); x = (field_22789 - w) / 2; y = Math.max(8, (field_22790 - 190) / 2);
        method_37063(new ThatAiScreen.Control(x + w - 34, y + 12, 22, 22, () -> "×", this::method_25419));
        // The label follows field_1687, which is checked again on each render.
        method_37063(new ThatAiScreen.Control(x + 22, y + 129, w - 44, 31, () -> field_22787.field_1687 == null ? "Join server" : "Leave current world & join", () -> {
            // Blank addresses, addresses over 255 characters, and any containing whitespace, a
            // slash or a backslash are ignored silently.
            if (server.isBlank() || server.length() > 255 || server.matches(".*[\\s/\\\\].*")) return;
            // A class_500 wrapping class_442 is passed to method_36877 as its parent screen. When
            // field_1687 is present, method_76795 runs first.
            var connect = new class_500(new class_442()); if (field_22787.field_1687 != null) field_22787.method_76795(connect, false);
            // The entry is labelled "Friend invitation" and is not saved anywhere here.
            // class_639.method_2950 parses the raw address.
            var info = new class_642("Friend invitation", server, class_642.class_8678.field_45611); class_412.method_36877(connect, field_22787, class_639.method_2950(server), info, false, null);
        })).primary = true; }
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) { graphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000); Ui.surface(graphics, x, y, w, 183, 18); Ui.title(graphics, "Join your friend", x + 22, y + 23); Ui.text(graphics, Ui.trim(server, w - 44), x + 22, y + 64, Ui.ACCENT); Ui.text(graphics, field_22787.field_1687 == null ? "Server invitation" : "Your current world will close.", x + 22, y + 88, Ui.MUTED); super.method_25394(graphics, mouseX, mouseY, delta); }
    /**
     * Returns false from method_25421.
     */
    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
