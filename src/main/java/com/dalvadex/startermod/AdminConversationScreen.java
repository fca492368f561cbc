package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Conversation with the ThatAI admin about one order, or the general one when orderId is "".
 * Loading and sending are both the socialPost action "admin"; a body with "message" appends it
 * first, and every reply carries the whole conversation.
 */
@Environment(EnvType.CLIENT)
public final class AdminConversationScreen extends class_437 {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private final class_437 parent;
    private final String orderId;
    private JsonArray messages = new JsonArray();
    private String status = "Loading…", draft = "";
    private boolean busy;
    private long reloadAt;
    private int x, y, w, h, scroll, maxScroll;
    private ThatAiScreen.Input input;

    public AdminConversationScreen(class_437 parent, String orderId) {
        super(Ui.ui("Admin conversation")); this.parent = parent; this.orderId = orderId;
    }
    @Override protected void method_25426() {
        if (input != null) draft = input.method_1882();
        w = Math.min(420, field_22789 - 24); h = Math.min(330, field_22790 - 16);
        x = (field_22789 - w) / 2; y = Math.max(8, (field_22790 - h) / 2);
        method_37063(new ThatAiScreen.Control(x + w - 34, y + 12, 22, 22, () -> "×", this::method_25419));
        input = method_37063(new ThatAiScreen.Input(x + 26, y + h - 68, w - 122, 25, "Message the admin"));
        input.method_1880(500); input.method_1852(draft); method_25395(input);
        method_37063(new ThatAiScreen.Control(x + w - 82, y + h - 71, 62, 30, () -> busy ? "…" : "Send", this::send)).primary = true;
    }
    private void send() {
        String text = input.method_1882().trim();
        if (!text.isEmpty()) post(text);
    }
    /**
     * One request at a time. text is null for a reload. The admin's replies only reach this screen
     * through a reload, so one runs every 5 seconds while it is open.
     */
    private void post(String text) {
        if (busy) return; busy = true; reloadAt = System.currentTimeMillis() + 5000;
        JsonObject body = new JsonObject(); body.addProperty("action", "admin"); body.addProperty("orderId", orderId);
        if (text != null) { body.addProperty("message", text); status = "Sending…"; }
        CompletableFuture.runAsync(() -> {
            try {
                JsonArray list = q0061.socialPost(body).getAsJsonArray("messages");
                field_22787.execute(() -> {busy = false; messages = list; status = ""; if (text != null) {draft = ""; input.method_1852(""); scroll = 0;}});
            } catch (Exception e) { field_22787.execute(() -> {busy = false; status = e.getMessage();}); }
        });
    }
    @Override public void method_25393() { if (System.currentTimeMillis() >= reloadAt) post(null); }
    /**
     * Messages stack bottom-up from the newest, as in FriendsScreen; scroll pushes them down to
     * reveal older ones. Mine sit on the right, the admin's on the left.
     */
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xAA000000); Ui.surface(g, x, y, w, h, 18);
        Ui.title(g, "Admin", x + 22, y + 20);
        Ui.text(g, orderId.isEmpty() ? "General conversation" : "Order " + orderId, x + 22, y + 42, Ui.MUTED);
        int mt = y + 62, mb = y + h - 84, cursor = mb + scroll;
        g.method_25294(x + 14, mt - 4, x + w - 14, mt - 3, Ui.blend(Ui.PANEL, Ui.ACCENT, .12f));
        if (messages.isEmpty()) Ui.center(g, "No messages yet", x + w / 2, (mt + mb) / 2, Ui.MUTED);
        g.method_44379(x + 10, mt, x + w - 10, mb);
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            boolean mine = m.has("mine") && m.get("mine").getAsBoolean();
            String body = NotificationCenter.str(m, "body"), time = "";
            try { time = Instant.ofEpochMilli(m.get("createdAt").getAsLong()).atZone(ZoneId.systemDefault()).format(CLOCK); } catch (Exception ignored) {}
            // A body too long for one line wraps at w-84, so the widest bubble (w-60) holds it.
            List<class_5481> lines = Ui.lines(body, w - 84);
            int bw = Math.min(w - 60, Math.max(90, Ui.width(body) + 24)), bh = lines.size() * 13 + 30, bx = mine ? x + w - 20 - bw : x + 20, top = cursor - bh;
            if (top < mb && cursor > mt) {
                Ui.box(g, bx, top, bw, bh, 11, mine ? Ui.blend(0xff171b24, Ui.ACCENT, .13f) : 0xff202126, mine ? Ui.blend(0xff333943, Ui.ACCENT, .22f) : 0xff2d2e34);
                for (int line = 0; line < lines.size(); line++) Ui.text(g, lines.get(line), bx + 12, top + 9 + line * 13, Ui.WHITE);
                Ui.text(g, mine ? time : "Admin" + (time.isEmpty() ? "" : " · " + time), bx + 12, cursor - 16, Ui.MUTED);
            }
            cursor = top - 10;
        }
        g.method_44380();
        maxScroll = Math.max(0, (mb + scroll) - cursor - (mb - mt)); scroll = Math.min(scroll, maxScroll);
        Ui.box(g, x + 20, y + h - 73, w - 110, 34, 8, Ui.PANEL, Ui.blend(Ui.PANEL, Ui.ACCENT, .14f));
        super.method_25394(g, mx, my, delta);
        Ui.text(g, Ui.trim(status.isEmpty() ? "Enter to send" : status, w - 40), x + 20, y + h - 24, Ui.MUTED);
    }
    @Override public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) { scroll = Math.max(0, Math.min(maxScroll, scroll + (int) (amountY * 28))); return true; }
    /** Enter sends only while the message box has focus. */
    @Override public boolean method_25404(class_11908 key) { if (input.method_25370() && key.comp_4795() == GLFW.GLFW_KEY_ENTER) { send(); return true; } return super.method_25404(key); }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
