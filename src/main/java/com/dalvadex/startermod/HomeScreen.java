/*
 * Builds a custom main menu laid out in a virtual space never smaller than about 400 by 360 units,
 * which it scales down to fit small windows. Clicks and releases are converted back into that
 * space. method_25426 rebuilds every widget from the current state fields, so each toggle (account
 * dropdown, notification panel, page change, deletion) flips a field and calls it again instead of
 * changing widgets in place. The two overlay panels keep their controls in separate lists, so the
 * click handler can send clicks to them first and swallow the rest. A per-tick check rebuilds the
 * screen when the notification feed or the signed-in profile changes.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_5250;
import net.minecraft.class_526;
import net.minecraft.class_7532;
import net.minecraft.class_7919;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class HomeScreen extends class_437 {
    /**
     * Left edge, top and width of the three main buttons, in scaled UI units; set on each rebuild
     * and read by button and by the title placement.
     */
    private int x;
    private int y;
    private int w;
    /**
     * Height of each main button and the vertical step between them; each rebuild replaces the
     * constructor values.
     */
    private int rowH;
    private int gap;
    /**
     * Whether the account dropdown is open; the switcher flips it, and toggling the bell, picking
     * an account action or a profile change clears it.
     */
    private boolean accounts;
    /**
     * Width of the account badge, including the switcher at its right end.
     */
    private int badgeW;
    /**
     * Profile UUID captured at the last rebuild, compared each tick to detect an account switch.
     */
    private UUID profile;
    private Supplier<class_8685> skin;
    /**
     * Dropdown controls are also normal children, but are listed here so clicks inside the
     * dropdown reach only them.
     */
    private final List<ThatAiScreen.Control> accountRows = new ArrayList<>();
    private boolean notifications;
    /**
     * Zero-based page of four notifications; it survives rebuilds and is clamped to the last page
     * on each one.
     */
    private int notificationPage;
    /**
     * Revision and status pair last seen while the panel was open; a different pair triggers a
     * rebuild.
     */
    private String notificationKey = "";
    private final List<ThatAiScreen.Control> notificationRows = new ArrayList<>();
    private int uiWidth;
    private int uiHeight;
    /**
     * Factor from UI units to window units, at most 1, so the UI is only ever shrunk.
     */
    private float scale = 1.0F;

    public HomeScreen() {
        super(Ui.ui("ThatAI"));
        rowH = 38;
        gap = 46;
    }

    @Override
    protected void method_25426() {
        // Uses whichever axis is tighter, e.g. a window of 800 by 300 gives min(1, 300/360≈0.833,
        // 2.0)=0.833, so uiWidth becomes 960 and uiHeight 360.
        scale = Math.min(1.0F, Math.min(field_22790 / 360.0F, field_22789 / 400.0F));
        uiWidth = Math.round(field_22789 / scale);
        uiHeight = Math.round(field_22790 / scale);
        // Clears all children so repeated rebuilds don't stack duplicate widgets; the panel lists
        // are cleared to match.
        method_37067();
        accountRows.clear();
        notificationRows.clear();
        // Refreshed here so the tick check stops firing once the rebuild after a switch has run.
        profile = field_22787.method_1548().method_44717();
        skin = field_22787.method_1582().method_73544(field_22787.method_53462(), false);
        String name = field_22787.method_1548().method_1676();
        // Fits the name plus room for the head and the switcher, capped to leave 70 units on the
        // right.
        badgeW = Math.min(uiWidth - 70, Ui.width(name) + 76);
        // The control itself is badgeW minus 24 wide, but its draw fills the full badgeW, so the
        // switcher appears inside the badge's right end.
        ThatAiScreen.Control account = new ThatAiScreen.Control(12, 12, badgeW - 24, 28, () -> name, () -> q0044.open(new ProfileScreen(this))) {
            @Override
            protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
                Ui.box(g, method_46426(), method_46427(), badgeW, method_25364(), 13,
                        Ui.blend(Ui.PANEL, Ui.WHITE, 0.055F), method_25367() ? Ui.ACCENT : 0xFF35353B);
                class_7532.method_52722(g, skin.get(), method_46426() + 6, method_46427() + 6, 16);
                Ui.text(g, name, method_46426() + 29, method_46427() + 8, Ui.WHITE);
            }
        };
        account.method_47400(class_7919.method_47407(Ui.ui("Profile & customization")));
        method_37063(account);
        ThatAiScreen.Control switcher = new ThatAiScreen.Control(12 + badgeW - 24, 12, 24, 28, () -> accounts ? "−" : "›", () -> {
            accounts = !accounts;
            method_25426();
        });
        switcher.ghost = true;
        switcher.method_47400(class_7919.method_47407(Ui.ui("Switch Minecraft account")));
        method_37063(switcher);
        rowH = uiHeight < 300 ? 32 : 38;
        // Leaves an 8-unit gap below each button.
        gap = rowH + 8;
        // Buttons are at most 260 wide, keep at least 16 units of margin each side, and are
        // centred.
        w = Math.min(260, uiWidth - 32);
        x = (uiWidth - w) / 2;
        // Buttons start just above the middle but never above 66, leaving room for the title drawn
        // 58 units higher; e.g. uiHeight 360 gives y=134.
        y = Math.max(66, uiHeight / 2 - 46);
        button(y, "Singleplayer", "Your worlds", () -> field_22787.method_1507(new class_526(this)));
        button(y + gap, "Multiplayer", "Servers & friends", () -> field_22787.method_1507(new class_500(this)));
        button(y + gap * 2, "Mods", "Installed in this instance", () -> field_22787.method_1507(new InstalledModsScreen(this)));
        String[] surfaceNames = {"Chat with ThatAI", "ThatAI mods", "Friends", "Connection", "Customize UI", "Options"};
        // icons and surfaceNames follow the six tiles, but surfaces has only five entries because
        // the sixth tile opens the options screen and never reads it.
        int[] icons = {1, 3, 4, 9, 10, 5};
        int[] surfaces = {1, 5, 6, 3, 7};
        for (int i = 0; i < 6; ++i) {
            // Each lambda and anonymous tile captures its own copy of the index.
            int item = i;
            // Six 32-wide tiles on a 36-unit step span 212 units centred on the middle, inside the
            // 226-wide surface drawn at render time.
            ThatAiScreen.Control tile = new ThatAiScreen.Control(uiWidth / 2 - 106 + i * 36, uiHeight - 46, 32, 28, () -> surfaceNames[item], () -> {
                if (item == 5) field_22787.method_1507(new class_429(this, field_22787.field_1690));
                else ThatAiScreen.openPage(this, surfaces[item]);
            }) {
                private float hover;
                private long frame = System.nanoTime();

                @Override
                protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
                    long now = System.nanoTime();
                    // Eases hover toward 1 or 0 by elapsed time, so the fade speed doesn't depend
                    // on frame rate; a 16 ms frame covers 16/120≈0.13 of the remaining distance,
                    // and gaps of 120 ms or more snap it fully.
                    hover += ((method_25367() ? 1.0F : 0.0F) - hover) * Math.min(1.0F, (now - frame) / 120000000.0F);
                    frame = now;
                    Ui.rounded(g, method_46426(), method_46427(), 32, 28, 10, Ui.blend(Ui.PANEL, Ui.ACCENT, hover * 0.15F));
                    MenuTabs.drawIcon(g, icons[item], method_46426() + 9, method_46427() + 7, Ui.WHITE);
                }
            };
            tile.method_47400(class_7919.method_47407(Ui.ui(surfaceNames[i])));
            method_37063(tile);
        }
        ThatAiScreen.Control bell = new ThatAiScreen.Control(uiWidth - 79, 12, 30, 26, () -> "Notifications", () -> {
            notifications = !notifications;
            // Opening the notification panel also closes the account dropdown.
            accounts = false;
            method_25426();
        }) {
            private float hover;
            private long frame = System.nanoTime();

            @Override
            protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
                long now = System.nanoTime();
                hover += ((method_25367() ? 1.0F : 0.0F) - hover) * Math.min(1.0F, (now - frame) / 120000000.0F);
                frame = now;
                Ui.rounded(g, method_46426(), method_46427(), 30, 26, 10, Ui.blend(Ui.PANEL, 0xFF34343A, hover));
                NotificationCenter.bell(g, method_46426(), method_46427());
            }
        };
        bell.method_47400(class_7919.method_47407(Ui.ui("Notifications")));
        method_37063(bell);
        if (notifications) {
            // The panel is 300 wide, ends 16 units from the right edge and spans y 48 to 302; the
            // click handler uses the same bounds.
            int px = uiWidth - 316;
            int py = 48;
            int count = NotificationCenter.inbox.size();
            // Re-clamps after deletions: 9 items allow pages 0 to 2, and an empty inbox gives
            // (−1)/4 = 0 under Java's truncating division, so page 0.
            notificationPage = Math.min(notificationPage, Math.max(0, (count - 1) / 4));
            int itemY = py + 40;
            // At most four rows, 44 units apart from y 88, so the last row ends at 260, above the
            // navigation bar at 268.
            for (int index = notificationPage * 4; index < Math.min(count, notificationPage * 4 + 4); ++index) {
                JsonObject item = NotificationCenter.inbox.get(index).getAsJsonObject();
                String title = NotificationCenter.str(item, "username");
                String preview = NotificationCenter.str(item, "body");
                ThatAiScreen.Control row = new ThatAiScreen.Control(px + 10, itemY, 248, 40, () -> title + ": " + preview, () -> NotificationCenter.openNotification(this, item)) {
                    @Override
                    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
                        int left = method_46426();
                        int top = method_46427();
                        boolean read = NotificationCenter.isRead(item);
                        // Strongest highlight on hover, medium for unread, faint for read.
                        Ui.rounded(g, left, top, 248, 40, 9, Ui.blend(Ui.PANEL, Ui.ACCENT, method_25367() ? 0.12F : read ? 0.025F : 0.065F));
                        Ui.rounded(g, left + 8, top + 8, 24, 24, 8, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.13F));
                        // Avatar letter is the sender's first character, or ? when the username is
                        // empty.
                        Ui.center(g, title.isEmpty() ? "?" : title.substring(0, 1).toUpperCase(Locale.ROOT), left + 20, top + 16, Ui.ACCENT);
                        Ui.text(g, Ui.trim(title, 182), left + 41, top + 7, read ? Ui.MUTED : Ui.WHITE);
                        Ui.text(g, Ui.trim(preview, 192), left + 41, top + 23, Ui.MUTED);
                        if (!read) Ui.rounded(g, left + 233, top + 9, 5, 5, 3, Ui.ACCENT);
                    }
                };
                // Recorded here as well so clicks on the open panel go only to panel controls.
                notificationRows.add(method_37063(row));
                ThatAiScreen.Control delete = new ThatAiScreen.Control(px + 264, itemY + 7, 25, 26, () -> "×", () -> {
                    NotificationCenter.delete(item);
                    // The rebuild drops the deleted row and re-clamps the page.
                    method_25426();
                });
                delete.ghost = true;
                delete.method_47400(class_7919.method_47407(Ui.ui("Delete notification")));
                notificationRows.add(method_37063(delete));
                itemY += 44;
            }
            ThatAiScreen.Control previous = new ThatAiScreen.Control(px + 10, py + 220, 38, 24, () -> "‹", () -> {
                --notificationPage;
                method_25426();
            });
            // Previous is inactive on the first page; next is inactive once the page holds the
            // last item, e.g. page 1 of 8 items gives 8 < 8, false.
            previous.field_22763 = notificationPage > 0;
            notificationRows.add(method_37063(previous));
            ThatAiScreen.Control next = new ThatAiScreen.Control(px + 252, py + 220, 38, 24, () -> "›", () -> {
                ++notificationPage;
                method_25426();
            });
            next.field_22763 = (notificationPage + 1) * 4 < count;
            notificationRows.add(method_37063(next));
            // Its label is a supplier, so toggling and saving the config shows the new state
            // without a rebuild.
            ThatAiScreen.Control alerts = new ThatAiScreen.Control(px + 56, py + 220, 188, 24,
                    () -> ModConfig.data.messageNotifications ? "Alerts on" : "Alerts off", () -> {
                ModConfig.data.messageNotifications = !ModConfig.data.messageNotifications;
                ModConfig.save();
            });
            alerts.ghost = true;
            notificationRows.add(method_37063(alerts));
        }
        ThatAiScreen.Control quit = new ThatAiScreen.Control(uiWidth - 42, 12, 28, 25, () -> "×", () -> field_22787.method_1592());
        quit.ghost = true;
        quit.method_47400(class_7919.method_47407(Ui.ui("Quit Minecraft")));
        method_37063(quit);
        if (accounts) {
            int sy = 48;
            // Lists as many saved accounts as fit at 30 units each, leaving room for the two extra
            // rows, but always at least one; uiHeight 360 gives (360−140)/30 = 7.
            for (IasAccounts.Saved saved : IasAccounts.list().stream().limit(Math.max(1, (uiHeight - 140) / 30)).toList()) {
                ThatAiScreen.Control row = new ThatAiScreen.Control(16, sy, 208, 26, () -> saved.name() + (saved.uuid().equals(profile) ? " · active" : ""), () -> {
                    accounts = false;
                    IasAccounts.login(this, saved);
                });
                // The active account's row is shown but made inactive, so it can't be chosen
                // again.
                row.field_22763 = !saved.uuid().equals(profile);
                accountRows.add(method_37063(row));
                sy += 30;
            }
            // These two rows also count in accountRows.size(), which sizes the dropdown
            // background.
            accountRows.add(method_37063(new ThatAiScreen.Control(16, sy, 208, 26, () -> "+ Add Microsoft profile", () -> {
                accounts = false;
                IasAccounts.add(this);
            })));
            sy += 30;
            accountRows.add(method_37063(new ThatAiScreen.Control(16, sy, 208, 26, () -> "Manage all accounts", () -> {
                accounts = false;
                IasAccounts.manage(this);
            })));
        }
    }

    /**
     * Adds one main button at row top by, with a muted hint and its own hover animation; it reads
     * x, w and rowH, so it must run after the rebuild sets them.
     */
    private void button(int by, String label, String hint, Runnable action) {
        method_37063(new ThatAiScreen.Control(x, by, w, rowH, () -> label, action) {
            private float hover;
            private long frame = System.nanoTime();

            @Override
            protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
                long now = System.nanoTime();
                // Same easing as the tiles at a rate of 14 per second, so a 16 ms frame covers
                // about 0.22 of the gap.
                hover += ((method_25367() ? 1.0F : 0.0F) - hover) * Math.min(1.0F, (now - frame) / 1.0E9F * 14.0F);
                frame = now;
                // Corner radius follows the config but is capped at 12.
                int arc = Math.min(12, ModConfig.data.widgetRadius);
                Ui.box(g, method_46426(), method_46427(), method_25368(), method_25364(), arc,
                        Ui.blend(Ui.PANEL, Ui.ACCENT, 0.035F + hover * 0.09F),
                        Ui.blend(0xFF303035, Ui.ACCENT, hover * 0.65F));
                Ui.text(g, label.get(), method_46426() + 16, method_46427() + 8, Ui.WHITE);
                Ui.text(g, hint, method_46426() + 16, method_46427() + 22, Ui.MUTED);
                // The arrow slides up to 3 units right as hover reaches 1.
                Ui.text(g, "›", method_46426() + method_25368() - 23 + Math.round(hover * 3.0F),
                        method_46427() + 14, Ui.ACCENT);
            }
        });
    }

    /**
     * Runs each tick: while the notification panel is open it rebuilds when the feed's revision or
     * status changes, and it closes the dropdown and rebuilds when the signed-in profile differs
     * from the one captured at the last rebuild.
     */
    @Override
    public void method_25393() {
        String seen = NotificationCenter.revision + ":" + NotificationCenter.status;
        if (notifications && !seen.equals(notificationKey)) {
            notificationKey = seen;
            method_25426();
        }
        if (!field_22787.method_1548().method_44717().equals(profile)) {
            accounts = false;
            method_25426();
        }
    }

    /**
     * Overlays take priority below the 42-unit top bar. A click outside the notification panel
     * closes it. A click inside goes only to panel controls and is consumed even if none is hit,
     * so buttons underneath never react. The dropdown works the same way for x under 232. Top-bar
     * clicks fall through to the normal children.
     */
    @Override
    public boolean method_25402(class_11909 intent, boolean doubleTap) {
        // Map the click into the scaled UI coordinates.
        class_11909 unscaled = new class_11909(intent.comp_4798() / scale, intent.comp_4799() / scale, intent.comp_4800());
        if (notifications && unscaled.comp_4799() > 42.0) {
            if (unscaled.comp_4798() < uiWidth - 316 || unscaled.comp_4798() >= uiWidth - 16 || unscaled.comp_4799() >= 302.0) {
                notifications = false;
                method_25426();
                return true;
            }
            for (ThatAiScreen.Control row : notificationRows) if (row.method_25402(unscaled, doubleTap)) return true;
            return true;
        }
        if (accounts && unscaled.comp_4799() > 42.0 && unscaled.comp_4798() < 232.0) {
            for (ThatAiScreen.Control row : accountRows) if (row.method_25402(unscaled, doubleTap)) return true;
            return true;
        }
        if (accounts && unscaled.comp_4799() > 42.0) {
            accounts = false;
            method_25426();
            return true;
        }
        return super.method_25402(unscaled, doubleTap);
    }

    /**
     * Left empty so no default background is drawn; the star field drawn in method_25394 gives the
     * backdrop.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Returning false keeps the usual close key from dismissing this menu.
     */
    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Everything draws inside one scaled matrix, so positions stay in UI units.
        g.method_51448().pushMatrix();
        g.method_51448().scale(scale, scale);
        StarField.draw(g, uiWidth, uiHeight, true);
        g.method_51448().pushMatrix();
        // The title sits 58 units above the first button at 2.8 times size, centred by offsetting
        // it by half its unscaled width.
        g.method_51448().translate(uiWidth / 2.0F, y - 58);
        g.method_51448().scale(2.8F, 2.8F);
        class_5250 title = Ui.ui("ThatAI").method_27692(class_124.field_1067);
        g.method_51439(field_22793, title, -field_22793.method_27525(title) / 2, 0, Ui.ACCENT, false);
        g.method_51448().popMatrix();
        // Panel backgrounds go before super so the widgets render on top of them.
        Ui.surface(g, uiWidth / 2 - 113, uiHeight - 51, 226, 38, 18);
        if (accounts) Ui.surface(g, 12, 44, 216, accountRows.size() * 30 + 8, 13);
        if (notifications) {
            int px = uiWidth - 316;
            Ui.surface(g, px, 48, 300, 254, 14);
            Ui.text(g, "Notifications", px + 14, 63, Ui.WHITE);
            Ui.text(g, NotificationCenter.unread + " unread", px + 218, 63, Ui.MUTED);
            if (NotificationCenter.inbox.isEmpty()) {
                Ui.center(g, "No notifications", px + 150, 143, Ui.WHITE);
                Ui.center(g, "Messages and requests appear here", px + 150, 164, Ui.MUTED);
            }
        }
        // Mouse coordinates are divided by scale so hover tests match the scaled layout.
        super.method_25394(g, (int) (mouseX / scale), (int) (mouseY / scale), partialTick);
        Ui.text(g, "1.21.11 · Fabric", 12, uiHeight - 16, Ui.FAINT);
        g.method_51448().popMatrix();
    }

    @Override
    public boolean method_25406(class_11909 intent) {
        // Releases are scaled the same way as clicks, so widgets see consistent coordinates.
        return super.method_25406(new class_11909(intent.comp_4798() / scale, intent.comp_4799() / scale, intent.comp_4800()));
    }
}
