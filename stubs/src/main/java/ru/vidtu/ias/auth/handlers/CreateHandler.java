// Stand-in for IAS's add-account callbacks, as MicrosoftSignInScreen answers them through a proxy.
package ru.vidtu.ias.auth.handlers;

import ru.vidtu.ias.account.Account;

public interface CreateHandler {
    boolean cancelled();

    void success(Account account);

    void error(Throwable error);
}
