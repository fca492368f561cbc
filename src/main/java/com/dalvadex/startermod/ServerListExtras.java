package com.dalvadex.startermod;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_350;
import net.minecraft.class_403;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_7919;

/** Additions to the server list and the IAS account screen. */
@Environment(EnvType.CLIENT) public final class ServerListExtras {
    private static Object field(Object o, String name) throws Exception {
        var f = o.getClass().getDeclaredField(name); f.setAccessible(true); return f.get(o);
    }

    /** The server list and the IAS account screen use one uniform background. */
    public static boolean uniformBackground(class_437 screen) {
        return screen instanceof class_500 || screen != null && screen.getClass().getName().equals("ru.vidtu.ias.screen.AccountScreen");
    }

    private static boolean dnsBusy;
    /** The newest DNS button: a rebuild while a reset runs replaces the pressed one, and completion re-enables this. */
    private static class_4185 dnsButton;

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            /* Place the new buttons right of the "OpSec" button when present, sized like it. */
            if (screen instanceof class_500 servers) {
                class_339 opsec = null;
                for (var child : screen.method_25396())
                    if (child instanceof class_339 button && button.method_25369().getString().replace(" ", "").equalsIgnoreCase("OpSec")) { opsec = button; break; }
                int bw = opsec == null ? 38 : opsec.method_25368(), bh = opsec == null ? 20 : opsec.method_25364();
                int x = opsec == null ? Math.max(8, w / 2 - 110) : opsec.method_46426() + bw + 4, y = opsec == null ? 4 : opsec.method_46427();
                var accounts = class_4185.method_46430(class_2561.method_43470("Acc"), pressed -> IasAccounts.manage(screen))
                    .method_46434(x, y, bw, bh).method_46431();
                accounts.method_47400(class_7919.method_47407(Ui.ui("Accounts · " + client.method_1548().method_1676())));
                Screens.getButtons(screen).add(accounts);
                var reset = class_4185.method_46430(class_2561.method_43470("DNS"), pressed -> {
                    if (dnsBusy) return; dnsBusy = true; servers.method_2538().method_3004();
                    pressed.field_22763 = false; pressed.method_25355(class_2561.method_43470("…"));
                    CompletableFuture.supplyAsync(DnsReset::reset).whenComplete((message, error) -> client.execute(() -> {
                        dnsBusy = false; dnsButton.field_22763 = true; dnsButton.method_25355(class_2561.method_43470("DNS"));
                        var text = error == null ? message : "DNS reset failed.";
                        if (client.field_1755 == screen) client.method_1507(new class_403(() -> client.method_1507(screen),
                            Ui.ui("DNS reset"), Ui.ui(text + " Try joining your server again.")));
                        else StarterModClient.notify(text, false);
                    }));
                }).method_46434(x + bw + 4, y, bw, bh).method_46431();
                reset.field_22763 = !dnsBusy; dnsButton = reset;
                reset.method_47400(class_7919.method_47407(Ui.ui("Clear Minecraft and Windows DNS caches after changing VPN")));
                Screens.getButtons(screen).add(reset);
            }

            /* On the IAS account screen, select the current player's account and fit the list
             * and the skin preview to the window height. */
            if (!screen.getClass().getName().equals("ru.vidtu.ias.screen.AccountScreen")) return;
            try {
                var list = field(screen, "list");
                if (list instanceof class_350 accounts) {
                    var accountType = Class.forName("ru.vidtu.ias.account.Account");
                    /* Select the entry whose account matches the current session's UUID. */
                    for (var entry : accounts.method_25396())
                        if (((UUID) accountType.getMethod("uuid").invoke(field(entry, "account"))).equals(client.method_1548().method_44717())) {
                            var select = list.getClass().getDeclaredMethod("setSelected", entry.getClass());
                            select.setAccessible(true); select.invoke(list, entry); break;
                        }

                    /* List height scales with the window, kept between 36 and 90. */
                    int rows = Math.max(36, Math.min(90, (h - 160) / 3)); accounts.method_53533(rows);
                    var skin = (class_339) field(screen, "skin");
                    int space = 24, top = 34 + rows + space, bottom = h - 70;
                    int skinHeight = Math.max(24, Math.min(150, bottom - top));
                    int skinWidth = Math.min(w - 24, Math.max(64, skinHeight));
                    skin.method_25358(skinWidth); skin.method_53533(skinHeight);
                    skin.method_48229((w - skinWidth) / 2, top);
                }
            } catch (Exception ignored) {
                /* IAS has a different internal layout. Leave its native page untouched. */
            }
        });
    }
}
