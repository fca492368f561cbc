// Stand-in for IAS's login popup: shown while an account logs in; on success it switches the game's session
// and goes back to the screen it was opened from.
package ru.vidtu.ias.screen;

import net.minecraft.class_2561;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_437;
import ru.vidtu.ias.auth.handlers.LoginHandler;

public final class LoginPopupScreen extends class_437 implements LoginHandler {
    private final class_437 parent;
    /** Set once the popup is gone, so a late login does not switch the session. */
    private volatile boolean cancelled;
    private volatile String status = "Logging in…";

    public LoginPopupScreen(class_437 parent) {
        super(class_2561.method_43470("Logging in"));
        this.parent = parent;
    }

    @Override public boolean cancelled() { return cancelled; }

    @Override public void success(class_320 session) {
        field_22787.execute(() -> {
            if (cancelled) return;
            field_22787.session = session;
            field_22787.method_1507(parent);
        });
    }

    @Override public void error(Throwable error) { status = "Login failed: " + error.getMessage(); }

    @Override public void method_25432() { cancelled = true; }
    @Override public void method_25419() { field_22787.method_1507(parent); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, class_2561.method_43470(status), 20, 20, -1, false);
    }
}
