// Stand-in for IAS's saved account: a Minecraft profile and the session token its sign-in gave. The Microsoft
// sign-in is not rebuilt, so logging in starts a session from the saved token without refreshing it.
package ru.vidtu.ias.account;

import java.util.UUID;
import net.minecraft.class_320;
import ru.vidtu.ias.auth.handlers.LoginHandler;

public record Account(String name, UUID uuid, String token) {
    /** An account saved without a token (for example written into the file by hand) has no session to start. */
    public boolean canLogin() { return token != null && !token.isBlank(); }

    /** Hands the account's session to the handler, which switches the game to it; after runs next, when given. */
    public void login(LoginHandler handler, Runnable after) {
        if (handler.cancelled()) return;
        if (!canLogin()) { handler.error(new IllegalStateException("No sign-in saved for " + name)); return; }
        handler.success(new class_320(name, uuid, token));
        if (after != null) after.run();
    }
}
