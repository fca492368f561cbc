// Stand-in for the In-Game Account Switcher mod's (IAS) main class: its worker and the saving of its account
// storage, as ThatAI reaches them by reflection. Accounts are kept in config/ias_accounts.json.
package ru.vidtu.ias;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import net.fabricmc.loader.api.FabricLoader;
import ru.vidtu.ias.account.Account;
import ru.vidtu.ias.config.IASStorage;

public final class IAS {
    private static final Gson GSON = new Gson();
    // Logins run here, off the client thread, one at a time.
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "IAS");
        thread.setDaemon(true);
        return thread;
    });

    private IAS() {}

    public static Executor executor() { return EXECUTOR; }

    static Path storage() { return FabricLoader.getInstance().getConfigDir().resolve("ias_accounts.json"); }

    /** The saved accounts, or none before the first save. */
    public static List<Account> loadStorage() {
        try {
            if (!Files.exists(storage())) return new ArrayList<>();
            return new ArrayList<>(GSON.fromJson(Files.readString(storage()), new TypeToken<List<Account>>() {}));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void saveStorage() {
        try { Files.writeString(storage(), GSON.toJson(IASStorage.ACCOUNTS)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The storage holds sign-in tokens, so a notice beside it warns against sharing it. */
    public static void disclaimersStorage() {
        try { Files.writeString(storage().resolveSibling("ias_accounts_DO_NOT_SHARE.txt"), "ias_accounts.json holds your account sign-in tokens. Do not send it to anyone.\n"); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
