/*
 * Reaches the IAS account-switcher classes only through reflection on the ru.vidtu.ias package,
 * with no compile-time reference to them. list reads the static ACCOUNTS list and keeps entries
 * that can log in as Saved records. manage opens that mod's account screen, add opens a
 * MicrosoftSignInScreen whose callback stores and saves the new account, and login runs a stored
 * account's login on the IAS executor behind its popup screen. Reflection failures are swallowed
 * and reported through one notification, and add and login do nothing while field_1687 is set.
 */
package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class IasAccounts {
/**
 * account keeps the reflected account object, so later calls can pass it back to IAS methods or
 * remove it from storage.
 */
@Environment(EnvType.CLIENT)
public record Saved(String name, UUID uuid, Object account) {
    }

    private static Class<?> type(String name) throws Exception {
        return Class.forName("ru.vidtu.ias." + name);
    }

    private static Object call(String method) throws Exception {
        // Invokes a public no-argument static method of the IAS class and returns its result.
        return type("IAS").getMethod(method).invoke(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> storage() throws Exception {
        // Returns the list object held in the static ACCOUNTS field, so add and remove calls on it
        // act on the stored accounts directly.
        return (List<Object>) type("config.IASStorage").getField("ACCOUNTS").get(null);
    }

    public static List<Saved> list() {
        try {
            Class<?> account = type("account.Account");
            ArrayList<Saved> result = new ArrayList<>();
            // Iterating over a copy keeps the loop independent of changes to the stored list made
            // while it runs.
            for (Object item : List.copyOf(storage())) {
                if ((boolean) account.getMethod("canLogin").invoke(item)) {
                    result.add(new Saved(
                            (String) account.getMethod("name").invoke(item),
                            (UUID) account.getMethod("uuid").invoke(item),
                            item
                    ));
                }
            }
            return result;
        } catch (Exception ignored) {
            return List.of();
        }
    }

    private static void error() {
        StarterModClient.notify("Account switcher could not open. Check that the bundled IAS mod is enabled.", true);
    }

    public static void manage(class_437 parent) {
        try {
            net.minecraft.class_310.method_1551().method_1507((class_437) type("screen.AccountScreen")
                    .getConstructor(class_437.class).newInstance(parent));
        } catch (Exception ignored) {
            error();
        }
    }

    public static void add(class_437 parent) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1687 != null) return;
        try {
            Consumer<Object> added = item -> {
                try {
                    UUID uuid = (UUID) type("account.Account").getMethod("uuid").invoke(item);
                    // Entries with the new account's UUID are removed first, so re-adding an
                    // account replaces it; list only returns entries that can log in, so a stored
                    // entry that cannot stays beside the new one.
                    for (Saved old : list()) {
                        if (old.uuid().equals(uuid)) storage().remove(old.account());
                    }
                    storage().add(item);
                    // The list changes before these two calls; if either fails, the player is
                    // notified, the sign-in screen stays shown and the list keeps its change.
                    call("disclaimersStorage");
                    call("saveStorage");
                    client.method_1507(parent);
                } catch (Exception failure) {
                    error();
                }
            };
            client.method_1507(new MicrosoftSignInScreen(parent, added));
        } catch (Exception ignored) {
            error();
        }
    }

    public static void login(class_437 parent, Saved saved) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1687 != null || StarterModClient.busy() || q0044.busy()) return;
        try {
            var constructor = type("screen.LoginPopupScreen").getDeclaredConstructor(class_437.class);
            // The popup constructor is fetched as a declared constructor and made accessible, so
            // it works even when it is not public.
            constructor.setAccessible(true);
            Object popup = constructor.newInstance(parent);
            client.method_1507((class_437) popup);
            var login = type("account.Account").getMethod(
                    "login",
                    type("auth.handlers.LoginHandler"),
                    Runnable.class
            );
            ((java.util.concurrent.Executor) call("executor")).execute(() -> {
                try {
                    login.invoke(saved.account(), popup, (Runnable) null);
                } catch (Exception failure) {
                    client.execute(() -> {
                        client.method_1507(parent);
                        error();
                    });
                }
            });
        } catch (Exception ignored) {
            error();
        }
    }
}
