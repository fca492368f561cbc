/*
 * Drives the client's companion jobs end to end against a local CompanionApi server. start() sets
 * the licence and points thatai.api at that server before StarterModClient loads. code() asks the
 * server's site route for a fresh connect code, and connect() and ask() start a job, then pump
 * ticks through until() until busy() turns false. unpair() runs before every test, so each one
 * begins with no pairing, status or last error. Assertions read the shared StarterModClient
 * statics, the saved properties file and the active chat's last turn.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.companion.CompanionApi;

/** The AI companion jobs (connect, ask, disconnect, reply actions) through StarterModClient against the companion API stand-in. */
class CompanionTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.licensed("premium");
        // API_BASE is read once, when StarterModClient loads: the first test class that needs the stand-in starts it
        // and leaves it up for the others.
        if (System.getProperty("thatai.api") == null) System.setProperty("thatai.api", "http://127.0.0.1:" + new CompanionApi(0).start().port());
        // Fails fast if an earlier class loaded StarterModClient first, because API_BASE would
        // then point elsewhere and every request below would miss the server.
        assertEquals(System.getProperty("thatai.api"), StarterModClient.API_BASE, "StarterModClient loaded before thatai.api was set");
    }

    /** A connect code from the stand-in's website route. */
    static String code(String provider, int tokenLength) throws Exception {
        // tokenLength sets the length of the token the code later pairs to: 48 gives the
        // 48-character token checked below, and 20 gives one that connect refuses. The provider
        // argument picks the models offered.
        var make = HttpRequest.newBuilder(URI.create(StarterModClient.API_BASE + "/site/code?provider=" + provider + "&tokenLength=" + tokenLength))
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        return StarterModClient.parse(StarterModClient.HTTP.send(make, HttpResponse.BodyHandlers.ofString()).body()).get("code").getAsString();
    }

    @BeforeEach
    void unpair() throws Exception {
        // clearPairing is private, so it is reached by reflection; invoke with a null target works
        // only because the method is static.
        var clear = StarterModClient.class.getDeclaredMethod("clearPairing");
        clear.setAccessible(true);
        clear.invoke(null);
        // Both fields are cleared because the assertions compare them exactly, and a message left
        // by the previous test would otherwise leak in.
        StarterModClient.status = StarterModClient.lastError = "";
    }

    static Path saved() { return TestGame.dir.resolve("config/blockwise-ai.properties"); }

    static String savedToken() throws Exception {
        var properties = new Properties();
        // A missing file makes newBufferedReader throw NoSuchFileException, and a file without a
        // token key makes getProperty return null.
        try (Reader reader = Files.newBufferedReader(saved())) { properties.load(reader); }
        return properties.getProperty("token");
    }

    /** Runs the client's ticks (its queued tasks) until the job is done. */
    static void until(BooleanSupplier done) throws Exception {
        // Polls every 5 ms for up to 10 seconds, checking the deadline first on each pass, so a
        // job that never finishes fails the test instead of hanging it.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            class_310.method_1551().tick();
        }
    }

    static void connect(String code) throws Exception {
        StarterModClient.connect(code);
        // connect returns before the job ends; waiting on busy() is what makes the status, the
        // error and the saved file meaningful afterwards.
        until(() -> !StarterModClient.busy());
    }

    static void ask(String message) throws Exception {
        StarterModClient.ask(message);
        until(() -> !StarterModClient.busy());
    }

    /**
     * getLast throws NoSuchElementException on an empty chat, so this is only called after a job
     * has added a turn.
     */
    static String lastTurn() { return ModConfig.active().turns.getLast().text; }

    @Test
    void connectSavesTheTokenAndLoadsModels() throws Exception {
        connect(code("claude", 48));
        assertEquals("Connected. Say hello to ThatAI!", StarterModClient.status);
        assertTrue(StarterModClient.connected());
        assertEquals(48, savedToken().length());
        // The models may still be loading when connect's job ends, so this waits again until both
        // choices are there.
        until(() -> StarterModClient.modelChoices().size() == 2);
        assertEquals("Claude Sonnet 4.5", StarterModClient.modelLabel());
        // A token under 40 characters is refused and nothing is saved.
        unpair();
        connect(code("openai", 20));
        assertEquals("Invalid connection. Please pair again.", StarterModClient.lastError);
        assertFalse(StarterModClient.connected());
        assertFalse(Files.exists(saved()));
    }

    @Test
    void askStreamsTheReplyIntoTheChat() throws Exception {
        connect(code("openai", 48));
        // Counter taken before the reply, so the check below shows the streamed reply was counted.
        long output = ModConfig.data.outputTokens;
        ask("hello there");
        assertEquals("You said: hello there", lastTurn());
        assertEquals("assistant", ModConfig.active().turns.getLast().role);
        assertTrue(ModConfig.data.outputTokens > output);
    }

    @Test
    void theLiveAnswerShowsTheReplyTextWhileItStreams() throws Exception {
        connect(code("openai", 48));
        // Called directly instead of through ask(), whose wait would run every task before
        // liveAnswer could be sampled.
        StarterModClient.ask("\"a\" b");
        // One queued task at a time, so the live answer is seen between the stream's parts and the reply's end.
        String seen = "";
        for (long end = System.currentTimeMillis() + 10_000; StarterModClient.busy(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // A null poll only means no part has arrived yet; the loop keeps sleeping until busy()
            // turns false.
            Runnable task = class_310.method_1551().tasks.poll();
            if (task != null) task.run();
            if (!StarterModClient.liveAnswer.isEmpty()) seen = StarterModClient.liveAnswer;
        }
        // The first part ends inside an escape ({"reply":"You said: \"a\): the text so far, never the JSON.
        assertTrue(!seen.isEmpty() && "You said: \"a\" b".startsWith(seen), seen);
    }

    @Test
    void serviceErrorsAreShownAndA401ClearsThePairing() throws Exception {
        // abc was never issued by the server, so this yields the unknown-code error and leaves no
        // pairing.
        connect("abc");
        assertEquals("Unknown or expired code. Create a fresh code on the website.", StarterModClient.lastError);
        connect(code("gemini", 48));
        // Revokes the token directly on the server, without the client knowing, so the next ask
        // meets a 401.
        var revoke = HttpRequest.newBuilder(URI.create(StarterModClient.API_BASE + "/api/disconnect"))
                .header("Authorization", "Bearer " + savedToken()).DELETE().build();
        assertEquals(200, StarterModClient.HTTP.send(revoke, HttpResponse.BodyHandlers.discarding()).statusCode());
        // The 401 on this ask must clear the pairing: connected() turns false and the saved file
        // is deleted.
        ask("hello");
        assertEquals("This connection is no longer valid. Pair again.", StarterModClient.lastError);
        assertFalse(StarterModClient.connected());
        assertFalse(Files.exists(saved()));
    }

    @Test
    void disconnectRevokesTheToken() throws Exception {
        connect(code("openai", 48));
        // Captured before disconnecting, so the server can be asked about this exact token
        // afterwards.
        String token = savedToken();
        StarterModClient.disconnect();
        until(() -> !StarterModClient.busy());
        assertEquals("Disconnected.", StarterModClient.status);
        assertFalse(StarterModClient.connected());
        var status = HttpRequest.newBuilder(URI.create(StarterModClient.API_BASE + "/api/status")).header("Authorization", "Bearer " + token).build();
        // A 401 from the status route shows that the server itself no longer accepts the token,
        // not just that the client forgot it.
        assertEquals(401, StarterModClient.HTTP.send(status, HttpResponse.BodyHandlers.discarding()).statusCode());
    }

    @Test
    void replyActionsRunUnlessAnExitWasNotAsked() throws Exception {
        connect(code("openai", 48));
        // Reset first, so visible can only become true through the action in the reply.
        Stopwatch.visible = false;
        ask("act stopwatch show");
        assertTrue(Stopwatch.visible);
        // leave_world is an exit, and because the user's text did not ask to leave, the client
        // writes a refusal into the chat instead.
        ask("act leave_world");
        assertEquals("No exit executed: your request did not ask to disconnect or quit.", lastTurn());
    }
}
