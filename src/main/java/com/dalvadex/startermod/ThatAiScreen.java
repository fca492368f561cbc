/*
 * Builds and draws the ThatAI menu: a home grid plus chat, saved-chats, connection and settings
 * pages, while pages 5 to 7 are handed to their own screens. Every change of page, model list,
 * attachments or StarterModClient.revision rebuilds the whole widget set through method_25426.
 * Typed text survives those rebuilds only because keep() copies the input's text and focus into
 * drafts before the old input is dropped. method_25394 draws the tab strip, panel and page text
 * inside a scale matrix, and the mouse overrides divide positions by the same scale. Control is
 * the button behind every entry, and Input is the text field on the chat and connection pages.
 */
package com.dalvadex.startermod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_6382;
import org.lwjgl.glfw.GLFW;

/**
 * The ThatAI menu. Pages 0-4 are drawn here; 5, 6 and 7 (Mods, Friends, Customize) are their own
 * screens, opened with the same parent so every page returns to the same place.
 */
@Environment(EnvType.CLIENT)
public final class ThatAiScreen extends class_437 {
    /**
     * motion.enter runs on each page switch, tick on each screen tick, and draw after the widgets;
     * close wraps the return to the parent in method_25419.
     */
    private final class_437 parent; private final MenuMotion motion = new MenuMotion();
    /**
     * Files waiting for the next chat message; a copy goes to StarterModClient.ask, and the list
     * is emptied only after a send that returns 1, or by the × control.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    // One draft per page, so a rebuild (every revision change) or a page switch keeps what was typed.
    private final String[] drafts = {"", "", "", "", ""};
    /**
     * inputFocused carries focus across a rebuild; models says whether the model chooser list is
     * open on the chat page.
     */
    private ScreenLayout layout; private Input input; private boolean inputFocused, models;
    /**
     * inputPage is the page the current input was built for, so keep() writes to that draft; seen
     * is the revision the widgets were built for; maxScroll is worked out while the transcript
     * draws; chatPage indexes groups of seven saved chats.
     */
    private int page, x, y, w, h, inputPage, scroll, maxScroll, chatPage; private long seen = -1;
    // The status a Mic attempt began with: its hint is shown until the next status replaces that one.
    private String micStatus;

    /**
     * page starts at 0, the home grid, unless openPage sets it before the screen opens.
     */
    public ThatAiScreen(class_437 parent) { super(Ui.ui("ThatAI")); this.parent = parent; }

    /**
     * Pages 5, 6 and 7 become their own screens; any other number opens this menu with page set
     * directly, and q0044.open shows the result.
     */
    public static void openPage(class_437 parent, int page) {
        class_437 screen = switch (page) {
            case 5 -> new ModsScreen(parent); case 6 -> new FriendsScreen(parent); case 7 -> new CustomizeScreen(parent);
            default -> { ThatAiScreen menu = new ThatAiScreen(parent); menu.page = page; yield menu; }
        };
        q0044.open(screen);
    }

    /** Without a parent: an open menu switches in place, otherwise the current screen becomes the parent. */
    public static void openPage(int page) {
        // The screen open right now decides where a new page goes.
        class_437 current = class_310.method_1551().field_1755;
        // An open menu switches in place only for pages 0-4; for 5-7 the new screen gets the
        // menu's own parent, so it returns past the menu.
        if (current instanceof ThatAiScreen menu && page < 5) menu.show(page);
        else openPage(current instanceof ThatAiScreen menu ? menu.parent : current, page);
    }

    /**
     * Pages above 4 leave this screen through openPage with the same parent.
     */
    private void show(int next) {
        if (next > 4) { openPage(parent, next); return; }
        // The draft is saved first, then focus, scroll and the model list are reset so the new
        // page starts unfocused at its newest content.
        keep(); inputFocused = false; page = next; scroll = 0; models = false; motion.enter(); method_25426();
    }

    /**
     * A second call finds input already null and does nothing, so keep() inside method_25426 after
     * show's own call changes nothing.
     */
    private void keep() { if (input != null) { drafts[inputPage] = input.method_1882(); inputFocused = input.method_25370(); } input = null; }

    @Override protected void method_25426() {
        // keep runs before method_37067 clears the widgets so typed text is not lost; recording
        // seen stops method_25393 from rebuilding again until the revision moves.
        keep(); method_37067(); seen = StarterModClient.revision;
        layout = ScreenLayout.workspaceOf(field_22789, field_22790); x = layout.x(); y = layout.y(); w = layout.w(); h = layout.h();
        // Tabs sit in the 40-wide strip drawn 49 left of the panel, which leaves a 9-pixel gap.
        for (Control tab : MenuTabs.controls(x - 49, y, h, page, this::show, ScreenClose::closeAll)) method_37063(tab);
        switch (page) {
            case 1 -> chat(); case 2 -> chats(); case 3 -> connection(); case 4 -> settings();
            default -> home();
        }
        // The rebuilt input is refilled from its page's draft and refocused; e.g. "hi" typed in
        // chat is saved by keep into drafts[1] and put back here after a revision rebuild.
        if (input != null) { inputPage = page; input.method_1852(drafts[page]); if (inputFocused) method_25395(input); }
    }

    private void home() {
        String[] names = {"Chat", "Saved chats", "Accounts & connection", "Settings", "Mods", "Friends", "Customize"};
        int[] pages = {1, 2, 3, 4, 5, 6, 7};
        List<Supplier<String>> details = List.of(() -> StarterModClient.status, () -> ModConfig.chats().size() + " chats",
                StarterModClient::connectionName, () -> "Chat, sound and microphone", () -> "Features and tools",
                () -> "Messages and calls", () -> "Colors, corners, motion");
        // Cards go to column i % 2 and row i / 2, so i = 5 (Friends) lands at x + 380, y + 198.
        for (int i = 0; i < names.length; i++) {
            // Copied into a local so each lambda keeps its own page number.
            int target = pages[i];
            // The subtitle suppliers are read while drawing, so chat counts and status stay
            // current without a rebuild.
            add(names[i], x + 20 + (i % 2) * 360, y + 78 + (i / 2) * 60, 340, 50, () -> show(target)).subtitle = details.get(i);
        }
    }

    private void chat() {
        add(() -> "Model · " + StarterModClient.modelLabel(), x + w - 250, y + 16, 196, 26, StarterModClient::cycleModel);
        // Flips the chooser and rebuilds so its rows appear or disappear.
        add("…", x + w - 48, y + 16, 28, 26, () -> { models = !models; method_25426(); }).ghost = true;
        if (models) {
            List<String> choices = StarterModClient.modelChoices();
            // Rows stack 28 apart below y + 48; index and name are copied per row for the lambdas.
            for (int i = 0; i < choices.size(); i++) {
                int index = i; String name = choices.get(i);
                add(name, x + w - 250, y + 48 + i * 28, 224, 26, () -> { StarterModClient.chooseModel(index); models = false; method_25426(); })
                        .selected = () -> name.equals(StarterModClient.modelLabel());
            }
        }
        // Shown only while something is attached.
        if (!attachments.isEmpty()) add("×", x + w - 48, y + h - 74, 28, 20, () -> { attachments.clear(); method_25426(); }).ghost = true;
        add("+", x + 20, y + h - 50, 30, 30, () -> Attachment.choose(this::attach, () -> {}));
        input = method_37063(new Input(x + 68, y + h - 39, w - 224, 16, "Message ThatAI…"));
        input.method_1880(700);
        // micStatus keeps the status from the moment of the click, so method_25394 shows the
        // dictation hint until that status is replaced.
        add("Mic", x + w - 144, y + h - 50, 50, 30, () -> { micStatus = StarterModClient.status; Dictation.start(text -> {
            // The callback saves the live input first, then appends the dictated text with a space
            // and strips it, so an empty draft yields just the text; it rebuilds only if this
            // screen is still shown.
            micStatus = null; keep(); drafts[1] = (drafts[1] + " " + text).strip(); if (field_22787.field_1755 == this) method_25426();
        }); }).selected = () -> Dictation.listening;
        add("Send", x + w - 88, y + h - 50, 68, 30, this::send).primary = true;
    }

    private void send() {
        keep();
        // Draft, attachments and scroll are reset only when ask returns 1, so a refused request
        // keeps the message for another try; the rebuild runs either way.
        if (StarterModClient.ask(drafts[1], List.copyOf(attachments)) == 1) { drafts[1] = ""; attachments.clear(); scroll = 0; }
        method_25426();
    }

    // Files are read off the client thread; Attachment.read may resize large images.
    private void attach(List<Path> files) {
        // Files are read on a pool thread, one after another.
        CompletableFuture.runAsync(() -> {
            // Each success is added and shown through field_22787.execute, so the list is only
            // changed there; a failure notifies with the exception message, or "Could not read"
            // plus the file name, and later files still load.
            for (Path file : files) try { Attachment read = Attachment.read(file); field_22787.execute(() -> { attachments.add(read); method_25426(); }); }
            catch (Exception e) { StarterModClient.notify(e.getMessage() == null ? "Could not read " + file.getFileName() : e.getMessage(), true); }
        });
    }

    /**
     * Dropped files are taken only on the chat page.
     */
    @Override public void method_29638(List<Path> files) { if (page == 1) attach(files); }

    private void chats() {
        // Creates a chat and jumps straight to the chat page showing it.
        add("New chat", x + w - 136, y + 16, 116, 28, () -> { ModConfig.newChat(); show(1); }).primary = true;
        // The store keeps the active chat last; the list shows the most recent first.
        List<ModConfig.Chat> all = new ArrayList<>(ModConfig.chats()); Collections.reverse(all);
        // Pulls chatPage back after chats vanish: 15 chats give a last page of (15 - 1) / 7 = 2,
        // and none gives 0.
        chatPage = Math.min(chatPage, Math.max(0, (all.size() - 1) / 7));
        // Rows for this page are placed 46 apart, counted from the page's first index.
        for (int i = chatPage * 7; i < Math.min(all.size(), chatPage * 7 + 7); i++) {
            ModConfig.Chat chat = all.get(i);
            // The title is the first user turn, stripped, or "Empty chat" when there is none.
            String title = chat.turns.stream().filter(t -> "user".equals(t.role)).map(t -> t.text.strip()).findFirst().orElse("Empty chat");
            Control row = add(title, x + 20, y + 62 + (i - chatPage * 7) * 46, w - 40, 40, () -> { ModConfig.open(chat); show(1); });
            // Both suppliers run each frame, so the highlight follows the active chat without a
            // rebuild.
            row.subtitle = () -> chat.turns.size() + " messages"; row.selected = () -> ModConfig.active() == chat;
        }
        add("Previous", x + 20, y + h - 40, 100, 26, () -> { chatPage--; method_25426(); }).field_22763 = chatPage > 0;
        // With 15 chats on page 1, (1 + 1) * 7 = 14 < 15, so Next stays enabled for the one
        // remaining chat.
        add("Next", x + 128, y + h - 40, 100, 26, () -> { chatPage++; method_25426(); }).field_22763 = (chatPage + 1) * 7 < all.size();
    }

    private void connection() {
        // Two columns 362 apart, each 338 wide.
        int left = x + 20, right = x + 382, col = 338;
        add("Refresh", left, y + 130, 165, 28, StarterModClient::refreshConnection);
        add("Disconnect", left + 173, y + 130, 165, 28, StarterModClient::disconnect);
        add("Connect with ThatAI account", left, y + 166, col, 30, () -> StarterModClient.connectAccountAi(null, false)).primary = true;
        add(() -> ChatGptAccounts.signingIn ? "Signing in…" : "Continue with ChatGPT", left, y + 204, col, 30, ChatGptAccounts::signIn);
        // Placed inside the box that method_25394 draws at left, y + 274.
        input = method_37063(new Input(left + 10, y + 285, col - 110, 16, "Pairing code"));
        input.method_1880(64);
        // Pairs with the saved draft, then clears it and rebuilds, as Enter does in method_25404.
        add("Pair", left + col - 88, y + 274, 88, 30, () -> { keep(); StarterModClient.connect(drafts[3]); drafts[3] = ""; method_25426(); });
        add("Check Minecraft profile", right, y + 130, col, 30, () -> field_22787.method_1507(new MinecraftProfileScreen(this)));
        int row = y + 184; var profile = field_22787.method_1548().method_44717();
        // At most five saved accounts, 34 apart from y + 184; buttons below them move down with
        // row.
        for (IasAccounts.Saved saved : IasAccounts.list().stream().limit(5).toList()) {
            boolean current = saved.uuid().equals(profile);
            // The account matching the session UUID is marked active and gets field_22763 false,
            // which Control draws faint with no hover.
            add(saved.name() + (current ? " · active" : ""), right, row, col, 28, () -> IasAccounts.login(this, saved)).field_22763 = !current;
            row += 34;
        }
        add("+ Add Microsoft profile", right, row, 165, 28, () -> IasAccounts.add(this));
        add("Manage all accounts", right + 173, row, 165, 28, () -> IasAccounts.manage(this));
    }

    private void settings() {
        // Each setting row is 37 below the last, starting at y + 70.
        ModConfig.Data d = ModConfig.data; int left = x + 20, right = x + 382;
        toggle("Send chat to ThatAI", left, 0, () -> d.chatToAi, () -> d.chatToAi = !d.chatToAi);
        toggle("Replies in chat", left, 1, () -> d.repliesInChat, () -> d.repliesInChat = !d.repliesInChat);
        toggle("Emojis", left, 2, () -> d.emojis, () -> d.emojis = !d.emojis);
        toggle("Save chats", left, 3, () -> d.saveChats, () -> d.saveChats = !d.saveChats);
        toggle("AI-only chat", left, 4, () -> d.aiOnlyChat, () -> d.aiOnlyChat = !d.aiOnlyChat);
        String[] modes = {"auto", "quick", "smart", "deep"};
        // indexOf gives -1 for an unknown value, so the next click picks "auto" since (-1 + 1) % 4
        // = 0; "deep" wraps to "auto" the same way.
        setting(() -> "Response mode · " + d.responseMode, left, 5, () -> d.responseMode = modes[(List.of(modes).indexOf(d.responseMode) + 1) % modes.length]);
        toggle("Voice HUD", left, 6, () -> d.voiceHud, () -> d.voiceHud = !d.voiceHud);
        toggle("Music HUD", left, 7, () -> d.musicHud, () -> d.musicHud = !d.musicHud);
        toggle("Music in background", left, 8, () -> d.musicInBackground, () -> d.musicInBackground = !d.musicInBackground);
        toggle("Blur behind menus", right, 0, () -> d.menuBlur, () -> d.menuBlur = !d.menuBlur);
        toggle("ThatAI title screen", right, 1, () -> d.customTitle, () -> d.customTitle = !d.customTitle);
        toggle("Message sounds", right, 2, () -> d.messageSounds, () -> d.messageSounds = !d.messageSounds);
        // indexOf gives -1 for a device that is gone, so the next click starts again at "System default".
        List<String> inputs = AudioDevices.devices();
        // The device list is read once, when the page is built.
        setting(() -> Ui.trim("Microphone · " + d.microphone, 300), right, 3, () -> d.microphone = inputs.get((inputs.indexOf(d.microphone) + 1) % inputs.size()));
        // floorMod keeps a stored accent inside the table for both label and click, so a stored -1
        // shows the last accent and the next click stores 0.
        setting(() -> String.format("ESP accent · #%06X", ModConfig.ACCENTS[Math.floorMod(d.accent, ModConfig.ACCENTS.length)]), right, 4, () -> d.accent = (Math.floorMod(d.accent, ModConfig.ACCENTS.length) + 1) % ModConfig.ACCENTS.length);
        // ActivitySharing.toggle saves on its own.
        add("Share activity", right, y + 70 + 5 * 37, 338, 30, ActivitySharing::toggle).toggle = ActivitySharing::enabled;
        add("UI style ›", right, y + 70 + 6 * 37, 338, 30, () -> field_22787.method_1507(new FeatureScreen(this, "UI style", null, null)));
    }

    private void toggle(String name, int left, int row, BooleanSupplier state, Runnable flip) { setting(() -> name, left, row, flip).toggle = state; }
    /**
     * Every setting change is saved immediately after it runs.
     */
    private Control setting(Supplier<String> name, int left, int row, Runnable change) { return add(name, left, y + 70 + row * 37, 338, 30, () -> { change.run(); ModConfig.save(); }); }
    private Control add(String text, int left, int top, int width, int height, Runnable action) { return add(() -> text, left, top, width, height, action); }
    private Control add(Supplier<String> text, int left, int top, int width, int height, Runnable action) { return method_37063(new Control(left, top, width, height, text, action)); }

    /** Controls outside the panel (scrolled or paged away) are not offered to the AI's click_ui. */
    public boolean controlVisible(class_339 control) { return control.method_46427() >= y && control.method_46427() + control.method_25364() <= y + h; }

    /**
     * Status, chat and account changes reach the widgets by this revision check; the rebuild keeps
     * drafts through keep().
     */
    @Override public void method_25393() { motion.tick(); if (seen != StarterModClient.revision) method_25426(); }
    @Override public void method_25420(class_332 g, int mx, int my, float delta) { if (ModConfig.data.menuBlur && field_22787.field_1687 != null) method_57734(g); }
    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0x88000000);
        StarField.draw(g, field_22789, field_22790, field_22787.field_1687 == null);
        g.method_51448().pushMatrix(); g.method_51448().scale(layout.scale(), layout.scale());
        // The first surface is the tab strip behind the tabs placed at x - 49.
        Ui.surface(g, x - 49, y, 40, h, 16); Ui.surface(g, x, y, w, h, 16);
        String[] titles = {"ThatAI", "Chat", "Saved chats", "Accounts & connection", "Settings"};
        Ui.text(g, titles[page], x + 20, y + 20, Ui.WHITE);
        // Also counts the time after a Mic click while status is still the one recorded then,
        // compared by reference.
        boolean dictating = Dictation.listening || Dictation.transcribing || micStatus == StarterModClient.status;
        String sub = switch (page) {
            case 0 -> field_22787.method_1548().method_1676() + " · " + (q0044.active() ? "ThatAI " + q0044.tier : q0044.status);
            // A negative requestsRemaining hides the count.
            case 1 -> (dictating ? Dictation.hint : StarterModClient.status) + (StarterModClient.requestsRemaining >= 0 ? " · " + StarterModClient.requestsRemaining + " requests left" : "");
            case 2 -> "Chats of this Minecraft account";
            case 3 -> StarterModClient.status;
            default -> "Changes save automatically";
        };
        // Red only on chat while not dictating, or on the connection page, and only when lastError
        // is non-empty; chat trims 290 to leave room for its model controls.
        Ui.text(g, Ui.trim(sub, page == 1 ? w - 290 : w - 40), x + 20, y + 37, (page == 1 && !dictating || page == 3) && !StarterModClient.lastError.isEmpty() ? 0xFFE88A8A : Ui.MUTED);
        if (page == 1) transcript(g);
        if (page == 3) {
            Ui.text(g, "AI CONNECTION", x + 20, y + 70, Ui.MUTED);
            Ui.text(g, StarterModClient.connectionName(), x + 20, y + 88, Ui.WHITE);
            Ui.text(g, Ui.trim(StarterModClient.connectionCheck, 338), x + 20, y + 104, Ui.MUTED);
            Ui.text(g, "Pair a key from the website", x + 20, y + 254, Ui.MUTED);
            Ui.box(g, x + 20, y + 274, 242, 30, 8, 0xFF161616, 0xFF393939);
            Ui.text(g, "MINECRAFT ACCOUNT", x + 382, y + 70, Ui.MUTED);
            SkinHead.draw(g, field_22787.method_1548().method_1676(), field_22787.method_1548().method_44717().toString(), x + 382, y + 88, 24);
            Ui.text(g, field_22787.method_1548().method_1676(), x + 414, y + 96, Ui.WHITE);
            Ui.text(g, "Saved accounts", x + 382, y + 168, Ui.MUTED);
        }
        if (page == 2 && ModConfig.chats().isEmpty()) Ui.center(g, "No saved chats yet", x + w / 2, y + 140, Ui.MUTED);
        // Backdrop for the model rows, at least one row tall even with no choices.
        if (page == 1 && models) Ui.surface(g, x + w - 256, y + 44, 236, Math.max(1, StarterModClient.modelChoices().size()) * 28 + 8, 12);
        super.method_25394(g, Math.round(mx / layout.scale()), Math.round(my / layout.scale()), delta);
        // Drawn after the widgets so the page motion covers them.
        motion.draw(g, x, y, w, h);
        g.method_51448().popMatrix();
    }

    // Turns are stacked upward from the input; scroll moves them down to reveal older ones.
    private void transcript(class_332 g) {
        // The transcript bottom rises 18 when attachments exist to make room for the "Attached"
        // line.
        int top = y + 58, bottom = y + h - (attachments.isEmpty() ? 62 : 80), width = Math.min(460, w - 120);
        Ui.box(g, x + 58, y + h - 50, w - 210, 30, 8, 0xFF161616, 0xFF393939);
        if (!attachments.isEmpty()) Ui.text(g, Ui.trim("Attached · " + String.join(", ", attachments.stream().map(Attachment::name).toList()), w - 90), x + 20, y + h - 69, Ui.MUTED);
        ModConfig.Chat chat = ModConfig.active();
        List<ModConfig.Turn> turns = new ArrayList<>(chat.turns);
        // A chat that is streaming gets an extra assistant bubble, "…" until text arrives.
        String live = chat.id.equals(StarterModClient.liveChatId) ? (StarterModClient.liveAnswer.isEmpty() ? "…" : StarterModClient.liveAnswer) : null;
        if (turns.isEmpty() && live == null) { Ui.center(g, "Ask ThatAI anything", x + w / 2, y + 150, Ui.WHITE); Ui.center(g, "Drop files here to attach them", x + w / 2, y + 168, Ui.MUTED); }
        g.method_44379(x + 12, top, x + w - 12, bottom);
        // cursor walks upward from the bottom; a larger scroll starts lower, pushing newer bubbles
        // out and older ones in.
        int cursor = bottom + scroll;
        // With a live answer, i starts at turns.size(), an index standing for that live bubble.
        for (int i = turns.size() - (live == null ? 1 : 0); i >= 0; i--) {
            String role = i == turns.size() ? "assistant" : turns.get(i).role, text = i == turns.size() ? live : turns.get(i).text;
            List<class_5481> lines = Ui.lines(text, width - 24);
            // Bubble width is text width plus 24, capped at width; user bubbles align right,
            // others left.
            int bw = Math.min(width, Ui.width(text) + 24), bh = lines.size() * 12 + 14, bx = "user".equals(role) ? x + w - 24 - bw : x + 24;
            cursor -= bh;
            // Only bubbles overlapping the visible band are drawn, though every one still moves
            // cursor.
            if (cursor < bottom && cursor + bh > top) {
                boolean user = "user".equals(role), error = "error".equals(role);
                Ui.box(g, bx, cursor, bw, bh, 11, error ? 0xFF2A1618 : user ? Ui.blend(0xFF171B24, Ui.ACCENT, .13f) : 0xFF202126,
                        error ? 0xFF5A2A2E : user ? Ui.blend(0xFF333943, Ui.ACCENT, .22f) : 0xFF2D2E34);
                for (int l = 0; l < lines.size(); l++) Ui.text(g, lines.get(l), bx + 12, cursor + 8 + l * 12, error ? 0xFFF0A0A0 : Ui.WHITE);
            }
            cursor -= 8;
        }
        g.method_44380();
        // bottom + scroll - cursor is the full stacked height, so overflow is that minus the
        // visible height: 420 stacked in 300 gives maxScroll 120. scroll is clamped so a shorter
        // transcript pulls it back.
        maxScroll = Math.max(0, bottom + scroll - cursor - (bottom - top)); scroll = Math.min(scroll, maxScroll);
    }

    // Mouse input is mapped into the scaled panel coordinates.
    private class_11909 scaled(class_11909 c) { return new class_11909(c.comp_4798() / layout.scale(), c.comp_4799() / layout.scale(), c.comp_4800()); }
    @Override public boolean method_25402(class_11909 c, boolean doubled) { return super.method_25402(scaled(c), doubled); }
    @Override public boolean method_25406(class_11909 c) { return super.method_25406(scaled(c)); }
    /**
     * Drag deltas are scaled too, not just the position.
     */
    @Override public boolean method_25403(class_11909 c, double dx, double dy) { return super.method_25403(scaled(c), dx / layout.scale(), dy / layout.scale()); }
    @Override public boolean method_25401(double mx, double my, double hs, double vs) {
        if (page != 1) return false;
        // Each wheel step moves 24 pixels, limited by the maxScroll from the last drawn frame.
        scroll = Math.max(0, Math.min(maxScroll, scroll + (int) (vs * 24))); return true;
    }
    // Enter sends the chat message or pairs the typed code.
    @Override public boolean method_25404(class_11908 key) {
        // Only pages 1 and 3 build an input, so a focused input off the chat page is the pairing
        // field.
        if (input != null && input.method_25370() && key.comp_4795() == GLFW.GLFW_KEY_ENTER) { if (page == 1) send(); else { keep(); StarterModClient.connect(drafts[3]); drafts[3] = ""; method_25426(); } return true; }
        return super.method_25404(key);
    }
    @Override public boolean method_25421() { return false; }
    /**
     * Settings are saved before the close motion, which then returns to the parent.
     */
    @Override public void method_25419() { ModConfig.save(); motion.close(() -> field_22787.method_1507(parent)); }

    /** The mod's button: Ui look, label read every frame, and a click runs the action. */
    @Environment(EnvType.CLIENT)
    public static class Control extends class_339 {
        /**
         * label and subtitle are read every frame; selected and toggle are optional and null means
         * off.
         */
        public Supplier<String> label, subtitle; public boolean ghost, primary; public BooleanSupplier selected, toggle;
        /**
         * hover eases between 0 and 1; frame holds the previous draw time.
         */
        private final Runnable action; private float hover; private long frame = System.nanoTime();

        public Control(int x, int y, int width, int height, Supplier<String> label, Runnable action) {
            super(x, y, width, height, Ui.ui("")); this.label = label; this.action = action;
        }
        // UiControl and ModsScreen.Card click through here.
        @Override public void method_25348(class_11909 click, boolean doubled) { action.run(); }
        @Override public class_2561 method_25369() { return Ui.ui(label.get()); }
        @Override protected void method_47399(class_6382 narration) { method_37021(narration); }

        @Override protected void method_48579(class_332 g, int mx, int my, float delta) {
            long now = System.nanoTime();
            // Moves hover toward 1 while hovered and enabled, else toward 0, by the fraction of
            // 120 ms elapsed, capped at 1: a 60 ms frame closes half the gap.
            hover += ((method_25367() && field_22763 ? 1 : 0) - hover) * Math.min(1F, (now - frame) / 120e6F); frame = now;
            // widgetRadius is kept between 2 and 16.
            int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364(), r = Math.max(2, Math.min(16, ModConfig.data.widgetRadius));
            boolean on = selected != null && selected.getAsBoolean();
            // A disabled primary is half-blended into the panel colour instead of brightening on
            // hover.
            if (primary) Ui.rounded(g, x, y, w, h, r, field_22763 ? Ui.blend(Ui.ACCENT, Ui.WHITE, hover * .4F) : Ui.blend(Ui.ACCENT, Ui.PANEL, .5F));
            else if (on) Ui.box(g, x, y, w, h, r, Ui.blend(Ui.PANEL, Ui.ACCENT, .16F + hover * .06F), Ui.ACCENT);
            // Ghost controls have no box until hovered.
            else if (!ghost || hover > .01F) Ui.box(g, x, y, w, h, r, Ui.blend(Ui.PANEL, Ui.ACCENT, (ghost ? 0 : .05F) + hover * .08F),
                    Ui.blend(0xFF303035, Ui.ACCENT, hover * .5F));
            // Colour precedence: disabled, then primary, then a ghost that is not selected fading
            // in with hover, else white.
            int color = !field_22763 ? Ui.FAINT : primary ? 0xFF111111 : ghost && !on ? Ui.blend(Ui.MUTED, Ui.WHITE, hover) : Ui.WHITE;
            String text = label.get();
            if (toggle != null) {
                // A 28 by 14 switch sits 40 in from the right; the knob moves from 2 to 16 when
                // on.
                boolean value = toggle.getAsBoolean(); int sx = x + w - 40, sy = y + (h - 14) / 2;
                Ui.rounded(g, sx, sy, 28, 14, 7, value ? Ui.ACCENT : 0xFF444444);
                Ui.rounded(g, sx + (value ? 16 : 2), sy + 3, 8, 8, 4, value ? 0xFF111111 : 0xFFCCCCCC);
            }
            if (subtitle != null) {
                // With a subtitle, the two lines sit just above and below the vertical middle.
                Ui.text(g, Ui.trim(text, w - 24), x + 12, y + h / 2 - 11, color);
                Ui.text(g, Ui.trim(subtitle.get(), w - 24), x + 12, y + h / 2 + 2, Ui.MUTED);
            } else if (toggle != null) Ui.text(g, Ui.trim(text, w - 60), x + 12, y + (h - 9) / 2, color);
            else { String shown = Ui.trim(text, w - 12); Ui.text(g, shown, x + (w - Ui.width(shown)) / 2, y + (h - 9) / 2, color); }
        }
    }

    /** A borderless text field: the screens draw their own Ui.box behind it. */
    @Environment(EnvType.CLIENT)
    public static class Input extends class_342 {
        public Input(int x, int y, int width, int height, String placeholder) {
            super(class_310.method_1551().field_1772, x, y, width, height, Ui.ui(placeholder));
            // The placeholder is also passed to method_47404.
            method_47404(Ui.ui(placeholder)); method_1858(false);
        }
    }
}
