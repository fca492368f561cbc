/*
 * Tests ChatGPT account mode against a local ChatGptService, with the test acting as the browser.
 * It covers signing in through the authorize redirect, refusing a wrong nonce or a spent code,
 * loading and cycling models, streaming an answer, and signing out. start() boots the game, points
 * both base URLs at the service, deletes the saved account file and loads ChatGptAccounts with no
 * account. The service and ChatGptAccounts' static state are shared across tests, so the nonce
 * test signs out first to keep an earlier account from satisfying its null check.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.chatgpt.ChatGptService;

/** ChatGPT account mode (issue 7) against the sign-in and model service stand-in; the test plays the browser. */
class ChatGptTest {
    static HttpServer service;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        TestGame.boot(); // ChatGptAccounts reads its config file path from the loader when it loads
        // Port 0 picks a free port. The second argument is the account label that the sign-in test
        // expects back.
        service = ChatGptService.start(0, "player@example.com");
        // ChatGptAccounts reads both base URLs at each call, so setting them here is early enough.
        String base = "http://127.0.0.1:" + service.getAddress().getPort();
        System.setProperty("thatai.chatgpt.auth", base);
        System.setProperty("thatai.chatgpt.api", base);
        file = TestGame.dir.resolve("config/thatai-chatgpt.json");
        // Removed so load starts with no saved account.
        Files.deleteIfExists(file);
        ChatGptAccounts.load();
    }

    @AfterAll
    static void stop() { service.stop(0); }

    /** Runs the sign-in, following the authorize redirect back to the loopback callback; either step can be altered. */
    static ChatGptAccounts.Account signIn(UnaryOperator<String> authorize, UnaryOperator<String> callback) throws Exception {
        return ChatGptAccounts.signIn(url -> {
            try {
                // The authorize response's Location header is the redirect to the loopback
                // callback. Requesting it hands the code back to signIn.
                String back = StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(authorize.apply(url))).build(),
                        HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
                StarterModClient.HTTP.send(HttpRequest.newBuilder(URI.create(callback.apply(back))).build(), HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    static ChatGptAccounts.Account signedInWithModels() throws Exception {
        ChatGptAccounts.Account account = signIn(u -> u, u -> u);
        ChatGptAccounts.refreshModels();
        // The models arrive through client tasks, so those are drained for up to 5 s. A timeout
        // does not fail here, but the later assertions on the models do.
        for (long end = System.currentTimeMillis() + 5000; account.models.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10))
            for (Runnable task; (task = class_310.method_1551().tasks.poll()) != null; ) task.run();
        return account;
    }

    @Test
    void signInSavesTheVerifiedAccount() throws Exception {
        ChatGptAccounts.Account account = signIn(u -> u, u -> u);
        // The label comes from the ID token's claims, so JwtVerifier accepted the stand-in's signed token.
        assertEquals("player@example.com", account.label);
        assertSame(account, ChatGptAccounts.active());
        assertTrue(Files.readString(file).contains("player@example.com"));
    }

    @Test
    void signInRefusesATokenForAnotherNonce() throws Exception {
        ChatGptAccounts.signOut(ChatGptAccounts.active());
        // The nonce in the authorize URL is changed, so the token that comes back carries another
        // nonce and is refused.
        Exception refused = assertThrows(Exception.class, () -> signIn(u -> u.replaceFirst("nonce=[^&]+", "nonce=other"), u -> u));
        assertEquals("ChatGPT's sign-in could not be verified. Continue with ChatGPT to try again.", refused.getMessage());
        assertNull(ChatGptAccounts.active());
    }

    @Test
    void tokenErrorShowsOAuthErrorsText() {
        // The callback's code is replaced with "used", and the expected text is the one
        // OAuthErrors gives for a 400 invalid_grant.
        Exception refused = assertThrows(Exception.class, () -> signIn(u -> u, u -> u.replaceFirst("code=[^&]+", "code=used")));
        assertEquals(OAuthErrors.message(400, "invalid_grant"), refused.getMessage());
    }

    @Test
    void modelsLoadAndCycle() throws Exception {
        ChatGptAccounts.Account account = signedInWithModels();
        assertEquals(List.of("GPT-5", "GPT-5 Mini"), account.models.stream().map(m -> m.display_name).toList());
        assertEquals("GPT-5", account.modelLabel());
        // With two models, two cycles wrap back to the first.
        ChatGptAccounts.cycleModel();
        assertEquals("GPT-5 Mini", account.modelLabel());
        ChatGptAccounts.cycleModel();
        assertEquals("GPT-5", account.modelLabel());
    }

    @Test
    void askStreamsTheReply() throws Exception {
        ChatGptAccounts.Account account = signedInWithModels();
        JsonArray prompts = new JsonArray();
        JsonObject prompt = new JsonObject();
        prompt.addProperty("role", "user");
        prompt.addProperty("content", "hello");
        prompts.add(prompt);
        List<String> progress = new ArrayList<>();
        ChatReply reply = ChatGptAccounts.ask(account, prompts, false, "quick", progress::add);
        // The answer text is the model's JSON reply, so ActionParser reads out its reply field.
        assertEquals("GPT-5 (stand-in) got \"hello\".", ActionParser.parse(reply.answer()).reply());
        // Each progress update is a longer prefix, and the last one equals the full answer.
        assertTrue(progress.size() > 1 && progress.getLast().equals(reply.answer()), "the answer arrives in growing parts");
        assertTrue(reply.inputTokens() > 0 && reply.outputTokens() > 0);
    }

    @Test
    void signOutClearsTheAccount() throws Exception {
        ChatGptAccounts.Account account = signIn(u -> u, u -> u);
        ChatGptAccounts.signOut(account);
        assertNull(ChatGptAccounts.active());
        // Reloading from the file shows that the sign-out was saved, not just applied in memory.
        ChatGptAccounts.load();
        assertNull(ChatGptAccounts.active(), "the saved file no longer holds the account");
    }
}
