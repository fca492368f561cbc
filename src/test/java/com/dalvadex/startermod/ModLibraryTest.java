/*
 * Exercises the mod library end to end against a local Modrinth server. It covers catalogue search
 * and paging, installing a project together with its required dependency as disabled jars, and
 * refusing a download whose content fails verification or a mod built for another Minecraft. It
 * also covers switching mods on and off through the pending plan that LibraryApplier carries out.
 * The server and its system property are set up once in a static block and shared by all tests,
 * while each test gets its own temporary game folder. The last tests drive the add-mods screen on
 * the booted client and a separate restart-worker process.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.StreamSupport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.modrinth.ModrinthStandIn;

/** Mod library and restart worker (issue 12) against the Modrinth stand-in; each test has its own game folder. */
class ModLibraryTest {
    /**
     * Shared by every test in the class, so a test that changes its files map must put the
     * original bytes back.
     */
    static final ModrinthStandIn MODRINTH;
    static {
        // ModLibrary reads thatai.modrinth in its static initialiser, so it must be set before ModLibrary loads.
        try { MODRINTH = new ModrinthStandIn(0); } catch (Exception e) { throw new ExceptionInInitializerError(e); }
        // Port 0 lets the server choose a free port, so the base URL is built from the port it
        // reports, with /v2 appended.
        System.setProperty("thatai.modrinth", "http://127.0.0.1:" + MODRINTH.port() + "/v2");
    }
    static final Map<String, String> GAME = Map.of("minecraft", "1.21.11", "fabricloader", "0.17.2", "java", "21");
    static final ModLibrary.Project SWIFT = new ModLibrary.Project("SwFtCk01", "Swift Chunks", "", "swiftchunks");

    @TempDir Path game;

    @AfterAll
    static void stop() { MODRINTH.stop(); }

    static List<String> titles(ModLibrary.Page page) { return page.projects().stream().map(ModLibrary.Project::title).toList(); }

    @Test
    void searchPagesThroughTheCatalogueAndFiltersByQuery() throws Exception {
        // An empty query lists the whole catalogue: total reports all 5 projects, the page at
        // offset 0 holds 4 of them, and offset 4 returns just the fifth.
        ModLibrary.Page first = ModLibrary.search("", 0);
        assertEquals(5, first.total());
        assertEquals(List.of("Core Lib", "Swift Chunks", "Tidy Pockets", "Blueprint Ghost"), titles(first));
        assertEquals(List.of("Bright Nights"), titles(ModLibrary.search("", 4)));
        ModLibrary.Page utility = ModLibrary.search("utility", 0);
        assertEquals(3, utility.total());
        assertEquals(List.of("Tidy Pockets", "Blueprint Ghost", "Bright Nights"), titles(utility));
    }

    @Test
    void installStagesTheModAndItsRequiredDependency() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        ModLibrary library = new ModLibrary(game, GAME);
        assertEquals("Staged Swift Chunks and Core Lib. Select Relaunch to apply.", library.install(SWIFT));
        for (String id : List.of("SwFtCk01", "CoReLb01")) {
            // Staged jars are named thatai-lib-<project id>.jar.disabled and are compared byte for
            // byte with what the server holds.
            byte[] staged = Files.readAllBytes(game.resolve("mods/thatai-lib-" + id + ".jar.disabled"));
            assertTrue(MODRINTH.files.values().stream().anyMatch(served -> Arrays.equals(served, staged)), id + " is the served file");
        }
        library.scanLocal(); // reads fabric.mod.json from the disabled jars
        // The expected 1.0.0 versions show that install picked the stable release over the newer
        // beta the server also offers.
        assertEquals(List.of("corelib 1.0.0", "swiftchunks 1.0.0"), StreamSupport.stream(library.localMods().spliterator(), false)
                .map(l -> l.id() + " " + l.version()).toList(), "the stable release, not the newer beta");
    }

    @Test
    void aFileWhoseHashDiffersInstallsNothing() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        ModLibrary library = new ModLibrary(game, GAME);
        String path = MODRINTH.files.keySet().stream().filter(p -> p.contains("CoReLb01")).findFirst().orElseThrow();
        byte[] served = MODRINTH.files.get(path);
        // Appending one byte makes the served Core Lib file fail verification; the finally block
        // restores it because the map is shared with the other tests.
        MODRINTH.files.put(path, Arrays.copyOf(served, served.length + 1));
        try {
            Exception refused = assertThrows(Exception.class, () -> library.install(SWIFT));
            assertEquals("Verification failed for corelib-1.0.0.jar. Nothing was installed.", refused.getMessage());
        } finally { MODRINTH.files.put(path, served); }
        // Neither jar may remain in mods, and no partial .tmp download may be left in the
        // library's config folder; managed() must list nothing.
        try (var left = Files.list(game.resolve("mods"))) { assertEquals(0, left.count()); }
        try (var left = Files.list(game.resolve("config/thatai-library"))) { assertTrue(left.noneMatch(f -> f.toString().endsWith(".tmp"))); }
        assertTrue(library.managed().isEmpty());
    }

    @Test
    void installRefusesAModThatNeedsAnotherMinecraft() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        // Only minecraft is given, at 1.21.10, which falls outside Swift Chunks' ~1.21.11
        // requirement.
        ModLibrary library = new ModLibrary(game, Map.of("minecraft", "1.21.10"));
        assertEquals("Swift Chunks needs minecraft ~1.21.11.", assertThrows(Exception.class, () -> library.install(SWIFT)).getMessage());
    }

    @Test
    void setEnabledRewritesThePlanThatLibraryApplierApplies() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        ModLibrary library = new ModLibrary(game, GAME);
        library.install(new ModLibrary.Project("TiDyPk01", "Tidy Pockets", "", "tidypockets"));
        // What the applier process does once the game has exited.
        LibraryApplier.apply(game);
        assertTrue(Files.exists(game.resolve("mods/thatai-lib-TiDyPk01.jar")));
        library.setEnabled("TiDyPk01", false);
        // Disabling does not rename the jar at once; it writes a plan line of file name, off and a
        // further tab-separated field.
        assertTrue(Files.readString(game.resolve("config/thatai-library/pending.tsv")).startsWith("thatai-lib-TiDyPk01.jar\toff\t"));
        LibraryApplier.apply(game);
        assertTrue(Files.exists(game.resolve("mods/thatai-lib-TiDyPk01.jar.disabled")));
        assertFalse(Files.exists(game.resolve("config/thatai-library/pending.tsv")));
        // A fresh ModLibrary reports Disabled, so the state comes from the files on disk rather
        // than from the first instance.
        assertEquals("Disabled", new ModLibrary(game, GAME).status("TiDyPk01"));
    }

    @Test
    void theLastApplysResultGivesWayToTheFirstSearchsAnswer() throws Exception {
        var client = TestGame.boot();
        Files.writeString(Files.createDirectories(TestGame.dir.resolve("config/thatai-library")).resolve("last-apply.txt"), "Library changes applied successfully.");
        // Clearing the static library field makes the new screen start without a library left from
        // earlier tests.
        var library = AddModsScreen.class.getDeclaredField("library"); library.setAccessible(true); library.set(null, null);
        var status = AddModsScreen.class.getDeclaredField("status"); status.setAccessible(true);
        var screen = new AddModsScreen(null);
        client.method_1507(screen);
        assertEquals("Library changes applied successfully.", status.get(screen));
        screen.method_25393();
        // The search reply reaches the status through tasks queued on the client, so the loop runs
        // those tasks every 20 ms for up to 20 seconds until the status ends with installation.
        for (long end = System.currentTimeMillis() + 20_000; !status.get(screen).toString().endsWith("installation") && System.currentTimeMillis() < end; Thread.sleep(20))
            for (Runnable task; (task = client.tasks.poll()) != null; ) task.run();
        assertEquals("5 matching mods · stable releases only for installation", status.get(screen));
    }

    @Test
    void restartWorkerAppliesBothPlansAfterTheGameEndsAndStartsItAgain() throws Exception {
        // One entry for each plan: a library jar staged as disabled with an on line in
        // pending.tsv, and another jar switched off in file-toggles.properties as name=off:digest.
        Path mods = Files.createDirectories(game.resolve("mods")), config = Files.createDirectories(game.resolve("config/thatai-library"));
        Files.writeString(mods.resolve("thatai-lib-a.jar.disabled"), "a");
        Files.writeString(config.resolve("pending.tsv"), "thatai-lib-a.jar\ton\t" + LibraryApplier.digest(mods.resolve("thatai-lib-a.jar.disabled")) + "\n");
        Files.writeString(mods.resolve("other.jar"), "b");
        Files.writeString(config.resolve("file-toggles.properties"), "other.jar=off:" + LibraryApplier.digest(mods.resolve("other.jar")) + "\n");
        // Exits after one second; its pid tells the worker which game process to wait for.
        Process running = new ProcessBuilder("sleep", "1").start(); // the game the worker waits for
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The worker runs in its own JVM, on the classpath location that holds its class, with the
        // game folder and the pid as arguments.
        Process worker = new ProcessBuilder(java, "-cp", Path.of(ThatAiRestartWorker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                ThatAiRestartWorker.class.getName(), game.toString(), Long.toString(running.pid())).start();
        try {
            // RestartHelper's protocol: working folder, java, argument count and arguments.
            try (DataOutputStream command = new DataOutputStream(worker.getOutputStream())) {
                // The try block closes the stream once the command is written; -version gives the
                // relaunched java a short run whose output the test later looks for in
                // relaunch.log.
                command.writeUTF(game.toString()); command.writeUTF(java); command.writeInt(1); command.writeUTF("-version");
            }
            assertEquals("THATAI_RESTART_READY", new BufferedReader(new InputStreamReader(worker.getInputStream())).readLine());
            assertTrue(worker.waitFor(20, TimeUnit.SECONDS));
            assertFalse(running.isAlive(), "the worker waited for the game to end");
        } finally { worker.destroy(); running.destroy(); }
        assertTrue(Files.exists(mods.resolve("thatai-lib-a.jar")) && Files.exists(mods.resolve("other.jar.disabled")));
        assertEquals("Library changes applied successfully.", Files.readString(config.resolve("last-apply.txt")).trim());
        Path log = config.resolve("relaunch.log");
        // The relaunched command can write its log after the worker has exited, so the log is
        // polled every 50 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !(Files.exists(log) && Files.readString(log).contains("version")) && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertTrue(Files.readString(log).contains("version"), "the game command ran again");
    }
}
