/*
 * Previews a picked file and sends it to one named user. The constructor puts the draft's image
 * preview in SharedFiles under a random key, render draws it from there, and both close paths
 * release that key. The page is drawn in a scaled matrix, so mouse positions for render, press and
 * release are divided by the same layout scale before they reach the widgets.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class SharePage extends class_437 {
    private final class_437 parent;
    private final String user;
    /**
     * Gives each page its own preview slot in SharedFiles.
     */
    private final String key = UUID.randomUUID().toString();
    private final SharedFiles.Draft draft;
    private String status = "";
    private boolean busy;
    private int x;
    private int y;
    private ScreenLayout layout;

    public SharePage(class_437 parent, String user, SharedFiles.Draft draft) {
        super(Ui.ui("Share file"));
        this.parent = parent;
        this.user = user;
        this.draft = draft;
        // Only image drafts get a preview texture; other files draw a FILE label instead.
        SharedFiles.local(key, draft);
    }

    @Override
    protected void method_25426() {
        layout = ScreenLayout.of(field_22789, field_22790);
        x = layout.x() - 24;
        y = layout.y();
        method_37063(new ThatAiScreen.Control(x + 514, y + 14, 22, 22, () -> "×", this::method_25419));

        ThatAiScreen.Control send = method_37063(new ThatAiScreen.Control(x + 380, y + 289, 145, 30,
                () -> busy ? "Sending…" : "Send to " + user, () -> {
            if (busy) {
                return;
            }
            busy = true;
            JsonObject object = new JsonObject();
            object.addProperty("username", user);
            object.addProperty("name", draft.name());
            // The whole file goes inline as base64, about 4/3 of its size; at the 1 MB cap from
            // SharedFiles.read that is roughly 1.4 million characters.
            object.addProperty("data", Base64.getEncoder().encodeToString(draft.bytes()));
            CompletableFuture.runAsync(() -> {
                try {
                    q0061.attachmentPost(object);
                    field_22787.execute(() -> {
                        busy = false;
                        NotificationCenter.success("File sent");
                        NotificationCenter.refreshSoon();
                        // Closing comes after busy is cleared, because method_25419 refuses to
                        // leave while busy.
                        method_25419();
                    });
                } catch (Exception e) {
                    field_22787.execute(() -> {
                        busy = false;
                        status = e.getMessage();
                    });
                }
            });
        }));
        send.primary = true;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        g.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        g.method_51448().pushMatrix();
        g.method_51448().scale(layout.scale(), layout.scale());
        int w = 550;
        int h = 340;
        Ui.surface(g, x, y, w, h, 18);
        Ui.title(g, "Share file", x + 22, y + 22);
        Ui.text(g, Ui.trim(draft.name(), 470), x + 22, y + 49, Ui.MUTED);

        Ui.box(g, x + 22, y + 73, w - 44, 198, 12, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.04F), Ui.blend(Ui.PANEL, Ui.ACCENT, 0.12F));
        if (draft.mime().startsWith("image/")) {
            SharedFiles.preview(g, key, x + 30, y + 81, w - 60, 182, false);
        } else {
            Ui.center(g, "FILE", x + w / 2, y + 122 + 11, Ui.ACCENT);
            Ui.center(g, Ui.trim(draft.name(), w - 100), x + w / 2, y + 154 + 11, Ui.WHITE);
        }
        // Size is shown in units of 1024 bytes with one decimal, so 1536 bytes reads 1.5 KB.
        Ui.text(g, String.format(Locale.ROOT, "%.1f KB", draft.bytes().length / 1024.0D), x + 22, y + h - 41, Ui.MUTED);
        Ui.text(g, Ui.trim(status, w - 250), x + 22, y + h - 21, Ui.MUTED);
        // Widgets live in scaled space, so the mouse position is scaled down as well
        super.method_25394(g, Math.round(mx / layout.scale()), Math.round(my / layout.scale()), partial);
        g.method_51448().popMatrix();
    }

    private class_11909 scaled(class_11909 event) {
        // Divides both coordinates by the layout scale so presses and releases hit widgets placed
        // in scaled space; the third component passes through unchanged.
        return new class_11909(event.comp_4798() / layout.scale(), event.comp_4799() / layout.scale(), event.comp_4800());
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        return super.method_25402(scaled(event), doubled);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        return super.method_25406(scaled(event));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Closing is refused while a send is pending, so the page stays until the send finishes.
        if (busy) {
            return;
        }
        SharedFiles.release(key);
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Releasing again after method_25419 has already done so has no further effect, since
        // release only removes entries that are present.
        SharedFiles.release(key);
    }
}
