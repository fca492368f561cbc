// Stand-in for IAS's account storage: the saved accounts, read from the storage file when first used.
package ru.vidtu.ias.config;

import java.util.List;
import ru.vidtu.ias.IAS;
import ru.vidtu.ias.account.Account;

public final class IASStorage {
    public static final List<Account> ACCOUNTS = IAS.loadStorage();

    private IASStorage() {}
}
