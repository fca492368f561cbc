/*
 * Shows a small modal form that either sends a friend request for a typed username or saves the
 * player's own presence and status text. Widgets are rebuilt on each init, and draft carries the
 * typed text across rebuilds. The primary control runs save, which checks the input and posts a
 * JSON body off the render thread. The outcome comes back through field_22787.execute, which
 * closes the form on success or shows the error under it.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class FriendFormScreen extends class_437 {
    private final class_437 parent;
    private final boolean add;
    /**
     * Cycled by the status control and sent only in status mode.
     */
    private String presence;
    private String draft;
    private String message = "";
    private boolean busy;
    private int x;
    private int y;
    private int w;
    private ThatAiScreen.Input input;

    public FriendFormScreen(class_437 parent, boolean add, String presence, String draft) {
        super(Ui.ui(add ? "Add friend" : "Your status"));
        this.parent = parent;
        this.add = add;
        this.presence = presence;
        this.draft = draft;
    }

    @Override
    protected void method_25426() {
        // On a rebuild the old input still holds what was typed, so it is copied into draft before
        // a new input replaces it; otherwise a resize would wipe the field.
        if (input != null) {
            draft = input.method_1882();
        }
        // The panel is at most 370 wide with 12 px margins on each side: a 300-wide screen gives w
        // 276 and x 12, and y centres the 234-tall panel but never goes above 8.
        w = Math.min(370, field_22789 - 24);
        x = (field_22789 - w) / 2;
        y = Math.max(8, (field_22790 - 234) / 2);
        method_37063(new ThatAiScreen.Control(x + w - 34, y + 12, 22, 22, () -> "×", this::method_25419));
        input = method_37063(new ThatAiScreen.Input(x + 24, y + 96, w - 48, 26, add ? "Minecraft username" : "What are you up to?"));
        // Usernames are capped at 16 characters, matching the pattern save checks, and status text
        // at 80.
        input.method_1880(add ? 16 : 80);
        input.method_1852(draft);
        method_25395(input);
        if (!add) {
            method_37063(new ThatAiScreen.Control(x + 20, y + 135, w - 40, 27, () -> "Status · " + presence, () -> {
                // An unknown presence gives indexOf -1, so the next value is index 0, online; from
                // invisible (3) the wrap (3+1)%4 also lands on online.
                var values = List.of("online", "away", "busy", "invisible");
                presence = values.get((values.indexOf(presence) + 1) % values.size());
            }));
        }
        method_37063(new ThatAiScreen.Control(x + 20, y + 175, w - 40, 29, () -> busy ? "Saving…" : add ? "Send request" : "Save status", this::save)).primary = true;
    }

    private void save() {
        if (busy) {
            return;
        }
        draft = input.method_1882().trim();
        // Only letters, digits and underscores, 1 to 16 of them, pass; a rejected name only sets
        // message and sends nothing.
        if (add && !draft.matches("[A-Za-z0-9_]{1,16}")) {
            message = "Enter a Minecraft username";
            return;
        }
        busy = true;
        JsonObject body = new JsonObject();
        body.addProperty("action", add ? "request" : "profile");
        if (add) {
            body.addProperty("username", draft);
        } else {
            body.addProperty("presence", presence);
            body.addProperty("status", draft);
        }
        // The post runs on a pool thread, while busy, message and closing change only inside
        // field_22787.execute, on the thread that renders this screen.
        CompletableFuture.runAsync(() -> {
            try {
                q0061.socialPost(body);
                field_22787.execute(() -> {
                    busy = false;
                    NotificationCenter.success(add ? "Friend request sent" : "Status updated");
                    NotificationCenter.refreshSoon();
                    method_25419();
                });
            } catch (Exception e) {
                field_22787.execute(() -> {
                    busy = false;
                    message = e.getMessage();
                });
            }
        });
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        // Dim overlay and panel go first, super then draws the widgets on top, and the message
        // line is drawn last under the buttons.
        g.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        Ui.surface(g, x, y, w, 234, 18);
        SkinHead.draw(g, field_22787.method_1548().method_1676(), field_22787.method_1548().method_44717().toString(), x + 22, y + 22, 28);
        Ui.title(g, add ? "Add a friend" : "Your status", x + 65, y + 24);
        Ui.text(g, add ? "Keep in touch, in game" : "Visible to your friends", x + 65, y + 45, Ui.MUTED);
        Ui.box(g, x + 20, y + 89, w - 40, 37, 9, Ui.PANEL, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.16F));
        super.method_25394(g, mx, my, partial);
        Ui.text(g, Ui.trim(message, w - 40), x + 20, y + 214, Ui.MUTED);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
