// Stand-in for Minecraft 1.21.11 (intermediary name class_310): MinecraftClient. One instance made by the stand-in host (standin.game); it runs queued tasks, switches screens and holds the options, session, window, HUD and the small world.
package net.minecraft;

import java.util.*;
import java.util.concurrent.*;
import com.mojang.authlib.GameProfile;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_638 field_1687;
    public class_315 field_1690 = new class_315();
    public class_329 field_1705 = new class_329();
    public class_746 field_1724;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_327 field_1772 = new class_327();
    public class_757 field_1773 = new class_757();
    public class_309 field_1774 = new class_309();
    private int field_1752;
    public final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public class_320 session;
    public final class_1041 window = new class_1041();
    private final class_3283 packs = new class_3283();
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    public class_634 networkHandler;
    public class_1132 server;
    public class_642 serverEntry;
    public class_7497 services = new class_7497(new standin.authlib.SessionService());
    public boolean running = true;

    public class_310(class_320 session) {
        this.session = session;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Queued tasks run on the client thread at the next tick, as in the game. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /**
     * A null screen stays null here even with no world loaded; the game's setScreen then opens the
     * title screen instead.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            for (var listener : net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.listeners)
                listener.afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    public class_1144 method_1483() { return sounds; }
    public boolean method_1493() { return field_1755 != null && field_1755.method_25421() && server != null; }
    public class_3283 method_1520() { return packs; }
    /**
     * Only completes at the next tick here; the game's reloadResources reloads the resource packs
     * first.
     */
    public CompletableFuture<Void> method_1521() { return CompletableFuture.runAsync(() -> {}, this); }
    /**
     * A new empty framebuffer on each call here, where the game returns its one main framebuffer.
     */
    public class_276 method_1522() { return new class_276(); }
    public class_1060 method_1531() { return textures; }
    public class_320 method_1548() { return session; }
    public class_642 method_1558() { return serverEntry; }
    public class_634 method_1562() { return networkHandler; }
    public boolean method_1569() { return true; }
    public class_1132 method_1576() { return server; }
    public class_1071 method_1582() { return new class_1071(); }
    public void method_1592() { running = false; }
    /**
     * No overlay ever here; the game returns the loading overlay while one is shown.
     */
    public class_4071 method_18506() { return null; }
    public class_1041 method_22683() { return window; }
    public int method_47599() { return 60; }
    public GameProfile method_53462() { return new GameProfile(session.method_44717(), session.method_1676()); }
    public class_9779 method_61966() { return tickDelta -> 1f; }
    public void method_73360(class_2561 reason) { method_76795(new class_442(), false); }
    public class_7497 method_73361() { return services; }
    public void method_76795(class_437 screen, boolean transferring) {
        field_1687 = null; field_1724 = null; field_1761 = null; networkHandler = null; server = null; serverEntry = null;
        method_1507(screen);
    }

    private boolean method_1536() {
        if (field_1765 instanceof class_3966 hit && field_1761 != null) { field_1761.method_2918(field_1724, hit.method_17782()); return true; }
        if (field_1765 instanceof class_3965 hit && field_1761 != null && hit.method_17783() != class_239.class_240.field_1333)
            return field_1761.method_2910(hit.method_17777(), hit.method_17780());
        return false;
    }

    private void method_1590(boolean breaking) {
        if (breaking && field_1765 instanceof class_3965 hit && field_1761 != null && hit.method_17783() != class_239.class_240.field_1333)
            field_1761.method_2902(hit.method_17777(), hit.method_17780());
    }

    /**
     * Only a main-hand block hit is used here; the game also tries entities, the offhand and the
     * held item alone.
     */
    private void method_1583() {
        if (field_1752 > 0) return;
        field_1752 = 4;
        if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332 && field_1761 != null && field_1724 != null)
            field_1761.method_2896(field_1724, class_1268.field_5808, hit);
    }

    /** The input step of a tick: attack and use keys turn into clicks; E opens the inventory, 1-9 pick the hotbar slot, F swaps the held stack with the offhand. */
    private void method_1508() {
        if (field_1752 > 0) field_1752--;
        while (field_1690.field_1822.method_1436()) if (field_1724 != null) method_1507(new class_490(field_1724));
        for (int i = 0; i < 9; i++) while (field_1690.field_1852[i].method_1436()) if (field_1724 != null) field_1724.method_31548().method_61496(i);
        while (field_1690.field_1831.method_1436()) if (field_1724 != null) {
            // The stacks are swapped in place here; the game sends the swap to the server as a
            // player action.
            class_1661 inventory = field_1724.method_31548();
            class_1799 held = inventory.method_5438(inventory.method_67532());
            inventory.method_5447(inventory.method_67532(), inventory.method_5438(40));
            inventory.method_5447(40, held);
        }
        while (field_1690.field_1886.method_1436()) method_1536();
        method_1590(field_1690.field_1886.method_1434() && field_1755 == null);
    }

    /** A left or right click in the world, as the host's "click" line. */
    public void click(boolean left) { if (left) method_1536(); else method_1583(); }

    /** The tick handles input first; the host fires the mod's end-of-tick events after it. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1687 != null) field_1687.tickEntities();
        // What the crosshair points at: the block within reach (4.5), or a nearer entity within 3.
        if (field_1724 != null) {
            field_1765 = field_1724.method_5745(4.5, 1, false);
            class_243 eye = field_1724.method_33571(), end = eye.method_1019(field_1724.method_5720().method_1021(3));
            double best = field_1765.method_17783() == class_239.class_240.field_1333 ? 9 : eye.method_1025(field_1765.method_17784());
            for (class_1297 e : field_1687.entities()) {
                var at = e == field_1724 ? java.util.Optional.<class_243>empty() : e.method_5829().method_992(eye, end);
                if (at.isPresent() && eye.method_1025(at.get()) < best) { best = eye.method_1025(at.get()); field_1765 = new class_3966(e); }
            }
        }
        method_1508();
    }
}
