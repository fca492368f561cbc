/*
 * Tests sign-in to the console site through MinecraftProfileScreen, and that switching the game
 * account drops the mod's pairing. The first test opens the screen from a command, runs client
 * tasks until the screen is no longer busy, and checks the issued code against the session's UUID
 * and name at the AccountCheck server. It then installs a session service whose join does nothing
 * and expects an empty code and an error. The second test runs the mod's entrypoint once, pairs by
 * writing a token reflectively, and logs in as another account. The next tick must then report the
 * mod disconnected. Each test puts the client state it changes back in finally blocks.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_7497;
import org.junit.jupiter.api.Test;
import ru.vidtu.ias.account.Account;
import ru.vidtu.ias.config.IASStorage;
import standin.console.AccountCheck;

class AccountsTest {
    @Test
    void signInGetsCodeForProfileAndNeedsTheJoin() throws Exception {
        class_310 client = TestGame.boot();
        TestGame.licensed("normal");
        // Port 0 lets the system pick a free port, and the server's URL is handed over as the
        // thatai.console property before the screen opens.
        AccountCheck check = AccountCheck.start(0);
        System.setProperty("thatai.console", check.url());
        // The original session service is kept so finally can put it back after the test swaps in
        // a no-op one.
        class_7497 services = client.services;
        try {
            MinecraftProfileScreen.openFromCommand();
            MinecraftProfileScreen.commandTick();
            // The cast relies on the two calls above having put the screen on field_1755.
            var screen = (MinecraftProfileScreen) client.field_1755;
            until(client, () -> !(boolean) read(screen, "busy"));
            String code = (String) read(screen, "code");
            AccountCheck.Code issued = check.codes.get(code);
            // AccountCheck keeps the UUID without dashes, so 00000000-0000-4000-8000-0000000000a1
            // is compared as 000000000000400080000000000000a1.
            assertEquals(client.method_1548().method_44717().toString().replace("-", ""), issued.uuid());
            assertEquals(client.method_1548().method_1676(), issued.username());

            // A session server the console site does not ask: the game "joins", yet no join is on record.
            client.services = new class_7497(new MinecraftSessionService() {
                @Override public void joinServer(UUID profileId, String token, String serverId) {}
                @Override public ProfileResult fetchProfile(UUID profileId, boolean secure) { return null; }
            });
            // A second screen, shown directly, repeats the sign-in against the no-op service, so
            // no join reaches the site's record.
            var failing = new MinecraftProfileScreen(null, true);
            client.method_1507(failing);
            until(client, () -> !(boolean) read(failing, "busy"));
            assertEquals("", read(failing, "code"));
            assertEquals("Session proof was not found. Fully quit Minecraft, sign in in your launcher, and launch again.", read(failing, "error"));
        } finally {
            // Restored even when an assertion fails, so neither the no-op service nor the running
            // AccountCheck outlives the test.
            client.services = services;
            check.stop();
        }
    }

    @Test
    void switchingAccountDropsThePairing() throws Exception {
        class_310 client = TestGame.boot();
        // The entrypoint registers the tick listeners, so it runs only when none exist yet;
        // running it again would register them twice.
        if (ClientTickEvents.END_CLIENT_TICK.listeners.isEmpty()) start();
        // No licence: its membership check would run in the tick and hold logins back while busy.
        TestGame.set("active", false);
        class_320 before = client.session;
        // A fixed UUID lets both the login lookup and the wait below recognise this account.
        Account alex = new Account("Alex", UUID.fromString("00000000-0000-4000-8000-0000000000a1"), "alex-token");
        IASStorage.ACCOUNTS.add(alex);
        try {
            tick(client);
            // Setting StarterModClient's private static token makes connected() true without a
            // real pairing.
            write("token", "paired-token");
            assertTrue(StarterModClient.connected());
            IasAccounts.login(null, IasAccounts.list().stream().filter(s -> s.uuid().equals(alex.uuid())).findFirst().orElseThrow());
            // The login finishes through queued tasks, so this waits until the session UUID is
            // Alex's.
            until(client, () -> client.method_1548().method_44717().equals(alex.uuid()));
            // This tick is the first to see the new session, and it is the one that must drop the
            // pairing.
            tick(client);
            assertFalse(StarterModClient.connected());
        } finally {
            IASStorage.ACCOUNTS.remove(alex);
            client.session = before;
            // A tick after restoring the session lets the listeners see the original account
            // again.
            tick(client);
        }
    }

    /** Runs the mod's entrypoint, with the mod itself among the loaded mods (its built-in packs look it up). */
    private static void start() {
        FabricLoader base = FabricLoader.getInstance();
        ModMetadata meta = new ModMetadata() {
            @Override public String getId() { return "startermod"; }
            @Override public String getName() { return "ThatAI"; }
            @Override public Version getVersion() { return () -> "1.0.0"; }
            @Override public Collection<String> getProvides() { return List.of(); }
            @Override public Collection<ModDependency> getDependencies() { return List.of(); }
        };
        // Only getAllMods is replaced; the config and game folders still come from the real
        // loader.
        FabricLoader.Holder.instance = new FabricLoader() {
            @Override public Collection<ModContainer> getAllMods() { return List.of(() -> meta); }
            @Override public Path getConfigDir() { return base.getConfigDir(); }
            @Override public Path getGameDir() { return base.getGameDir(); }
        };
        // The real loader is restored in finally even if the entrypoint throws.
        try { new StarterModClient().onInitializeClient(); } finally { FabricLoader.Holder.instance = base; }
    }

    private static void tick(class_310 client) {
        // Calls each END_CLIENT_TICK listener directly with the client, in place of a full game
        // tick.
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners) listener.onEndTick(client);
    }

    /** Runs the client's queued tasks until the condition holds (async replies post back through them). */
    private static void until(class_310 client, BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each round, so a condition that already holds returns at
        // once. Otherwise it polls every 10 ms and fails after 10,000 ms.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            for (Runnable task; (task = client.tasks.poll()) != null; ) task.run();
        }
    }

    private static Object read(Object screen, String name) {
        // Looks the field up on MinecraftProfileScreen whatever object is passed. A reflective
        // failure becomes an IllegalStateException.
        try { Field f = MinecraftProfileScreen.class.getDeclaredField(name); f.setAccessible(true); return f.get(screen); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    private static void write(String name, Object value) throws ReflectiveOperationException {
        // The field is static, so null is the target object.
        Field f = StarterModClient.class.getDeclaredField(name); f.setAccessible(true); f.set(null, value);
    }
}
