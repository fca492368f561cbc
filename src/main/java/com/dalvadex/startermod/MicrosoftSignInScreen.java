/*
 * Screen that runs one Microsoft sign-in attempt through auth classes from another mod, found by
 * name at runtime. Pressing the button builds an auth server with a proxy completion handler, runs
 * it on a background thread, then opens its URL in the browser from the client thread. A
 * successful sign-in passes the result to the `save` callback. The `started`, `failed`, `closed`
 * and `server` fields gate every step, so callbacks that arrive after failure or after the screen
 * is removed are ignored. Closing the screen marks it `closed` and shuts down any running server
 * in the background.
 */
package com.dalvadex.startermod;

import java.io.Closeable;
import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Starts Microsoft sign-in through the ru.vidtu.ias auth server classes, loaded reflectively. */
@Environment(EnvType.CLIENT)
public final class MicrosoftSignInScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<Object> save;
    /**
     * Volatile because the proxy handler and background tasks read it off the client thread; once
     * true it stays true.
     */
    private volatile boolean closed;
    /**
     * Non-null while an auth server exists; it is set before the background run starts so
     * `cleanup` can always reach it.
     */
    private Object server;
    private boolean started;
    private boolean failed;
    private String status = "";
    private int x, y, w;
    private ThatAiScreen.Control signIn;

    public MicrosoftSignInScreen(class_437 parent, Consumer<Object> save) {
        super(Ui.ui("Sign in with Microsoft"));
        this.parent = parent;
        this.save = save;
    }

    /**
     * Throws `ClassNotFoundException` when the auth library is absent; `start` catches that and
     * calls `fail`.
     */
    private static Class<?> api(String cls) throws ClassNotFoundException {
        return Class.forName("ru.vidtu.ias." + cls);
    }

    @Override protected void method_25426() {
        // The panel is at most 300 wide with a 12-pixel margin on each side, so a 200-wide window
        // gives w = 176 and x = 12. The 150-tall panel is centred vertically but never starts
        // above y = 8.
        w = Math.min(300, field_22789 - 24);
        x = (field_22789 - w) / 2;
        y = Math.max(8, (field_22790 - 150) / 2);
        ThatAiScreen.Control back = method_37063(new ThatAiScreen.Control(x + w - 34, y + 10, 24, 24, () -> "×", this::method_25419));
        back.ghost = true;
        signIn = method_37063(new ThatAiScreen.Control(x + 24, y + 57, w - 48, 32, () -> started ? "Opening browser…" : "Sign in with Microsoft", this::start) {
            @Override protected void method_48579(class_332 graphics, int mx, int my, float delta) {
                Ui.box(graphics, method_46426(), method_46427(), method_25368(), method_25364(), 10,
                        method_25367() ? 0xFF363638 : 0xFF252527, 0xFF48484B);
                String text = started ? "Opening browser…" : "Sign in with Microsoft";
                // Centres the logo and text as one group: the text width plus 24 (a 14-pixel logo
                // and a 10-pixel gap), split evenly on both sides.
                int logoX = method_46426() + (method_25368() - Ui.width(text) - 24) / 2;
                microsoftLogo(graphics, logoX, method_46427() + 9);
                Ui.text(graphics, text, logoX + 24, method_46427() + 12, 0xFFF2F2F2);
            }
        });
        // Rebuilding the layout, for example after a resize, keeps the button disabled whenever an
        // attempt is running, has failed or still owns a server.
        signIn.field_22763 = !started && !failed && server == null;
    }

    private static void microsoftLogo(class_332 graphics, int x, int y) {
        graphics.method_25294(x, y, x + 6, y + 6, 0xFFF25022);
        graphics.method_25294(x + 8, y, x + 14, y + 6, 0xFF7FBA00);
        graphics.method_25294(x, y + 8, x + 6, y + 14, 0xFF00A4EF);
        graphics.method_25294(x + 8, y + 8, x + 14, y + 14, 0xFFFFB900);
    }

    private void start() {
        // Refuses a second start, so only one auth server is ever created per screen.
        if (started || closed || failed || server != null) return;
        started = true;
        signIn.field_22763 = false;
        status = "Opening Microsoft sign-in…";
        try {
            Class<?> handler = api("auth.handlers.CreateHandler");
            // The proxy implements the handler interface by name. `cancelled` reports whether the
            // screen closed, `success` hands the result to `save` on the client thread unless the
            // screen has closed, and `error` routes to `fail`. The Object methods are answered so
            // the proxy can be logged or compared without throwing.
            Object completion = Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler}, (proxy, method, arguments) -> switch (method.getName()) {
                case "cancelled" -> closed;
                case "stage" -> null;
                case "success" -> {
                    field_22787.execute(() -> { if (!closed) save.accept(arguments[0]); });
                    yield null;
                }
                case "error" -> { fail(); yield null; }
                case "toString" -> "ThatAI Microsoft sign-in";
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == arguments[0];
                default -> throw new UnsupportedOperationException(method.getName());
            });
            Object localEncryption = api("crypt.HardwareCrypt").getField("INSTANCE_V2").get(null);
            Object auth = api("auth.microsoft.MSAuthServer").getConstructor(String.class, api("crypt.Crypt"), handler)
                    .newInstance("You're signed in. You can return to Minecraft.", localEncryption, completion);
            server = auth;
            CompletableFuture.runAsync(() -> {
                // Locking on `auth` makes `cleanup`'s close wait until `run` finishes. The
                // `closed` check skips the run when the screen is already gone.
                synchronized (auth) {
                    if (closed) return;
                    ((Runnable) auth).run();
                }
                // Opening the URL and changing status happen on the client thread; a failure that
                // lands first makes this step do nothing.
                field_22787.execute(() -> {
                    if (closed || failed) return;
                    try {
                        StarterModClient.openUrl((String) auth.getClass().getMethod("authUrl").invoke(auth));
                        // Clearing `started` only changes the label; `server` is still set, so the
                        // button stays disabled.
                        started = false;
                        status = "Finish signing in in your browser.";
                    } catch (Exception ignored) {
                        fail();
                    }
                });
            }).exceptionally(error -> { fail(); return null; });
        } catch (Exception ignored) {
            fail();
        }
    }

    /**
     * Always posts to the client thread, so background callers can use it. Once the screen is
     * closed it changes nothing, and otherwise it locks the screen into the failed state until the
     * user closes it.
     */
    private void fail() {
        field_22787.execute(() -> {
            if (closed) return;
            failed = true;
            started = false;
            signIn.field_22763 = false;
            status = "Sign-in failed. Close this window and try again.";
            cleanup();
        });
    }

    /**
     * Clears `server` first so a second call finds nothing to close. It then closes the old server
     * on a background thread under the same lock used by `run`.
     */
    private void cleanup() {
        Object running = server;
        server = null;
        if (running != null) CompletableFuture.runAsync(() -> { synchronized (running) { try { ((Closeable) running).close(); } catch (Exception ignored) {} } });
    }

    /**
     * Sets `closed` before cleanup so that callbacks still queued see the flag and skip saving or
     * status updates.
     */
    @Override public void method_25432() { closed = true; cleanup(); }
    @Override public void method_25419() { field_22787.method_1507(parent); }
    /**
     * Left empty because `method_25394` paints its own full-screen fill.
     */
    @Override public void method_25420(class_332 graphics, int mx, int my, float delta) {}
    @Override public boolean method_25421() { return false; }

    @Override public void method_25394(class_332 graphics, int mx, int my, float delta) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xFF080809);
        Ui.box(graphics, x, y, w, 150, 16, 0xFF131314, 0xFF343437);
        Ui.text(graphics, "ThatAI · Add account", x + 24, y + 24, 0xFFB4B4B8);
        super.method_25394(graphics, mx, my, delta);
        int row = y + 104;
        // An empty status shows the default hint. Text is wrapped to the panel's inner width, with
        // 12 pixels per line.
        for (class_5481 line : Ui.lines(status.isEmpty() ? "Opens Microsoft sign-in in your browser." : status, w - 48)) {
            graphics.method_51430(field_22793, line, x + 24, row, 0xFFB4B4B8, false);
            row += 12;
        }
    }
}
