/*
 * Exercises ThatAiScreen through the same entry points the game uses. click() converts a control's
 * position to window coordinates at the menu's scale and sends a press, type() focuses the first
 * input and feeds it characters, and keys go through method_25404. Every test starts with the
 * premium licence and no open screen, reaches pages by openPage or by rail clicks, then checks the
 * open screen, its parent field, the config, the chat turns or the texts drawn into a class_332.
 * Companion setup and the job waits come from CompanionTest.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_442;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ThatAI menu driven as the game drives it: clicks at a control's place, typed characters, keys. */
class MenuTest {
    /**
     * One shared instance, so assertSame can prove that the parent handed on is this very object.
     */
    static final class_437 PARENT = new class_442();

    // The companion stand-in and the licence, as CompanionTest sets them up.
    @BeforeAll static void start() throws Exception { CompanionTest.start(); }

    /**
     * method_1507(null) leaves no screen open, so one test's menu is never what screen() returns
     * in the next.
     */
    @BeforeEach void reset() { TestGame.licensed("premium"); class_310.method_1551().method_1507(null); }

    static class_437 screen() { return class_310.method_1551().field_1755; }

    static <T extends class_339> T find(Class<T> type, String label) {
        // Keeps the children of the requested type. A null label takes the first of them;
        // otherwise only a Control whose label supplier gives exactly that text matches, and
        // orElseThrow fails the test when none does.
        return screen().method_25396().stream().filter(type::isInstance).map(type::cast)
                .filter(c -> label == null || c instanceof ThatAiScreen.Control k && k.label.get().equals(label)).findFirst().orElseThrow();
    }

    /** A left click in window coordinates at the middle of the control, as the menu's scale places it. */
    static void click(class_339 control) {
        var window = class_310.method_1551().method_22683();
        // Controls are placed in menu units while the press arrives in window units, so the centre
        // is multiplied by the scale; a control at x 100 and width 40 with scale 1.5 is pressed at
        // x 180.
        float scale = ScreenLayout.workspaceOf(window.method_4486(), window.method_4502()).scale();
        screen().method_25402(new class_11909((control.method_46426() + control.method_25368() / 2.0) * scale,
                (control.method_46427() + control.method_25364() / 2.0) * scale, new class_11910(0, 0)), false);
    }

    static void type(String text) {
        // The click focuses the input, so the characters that follow go into it.
        click(find(ThatAiScreen.Input.class, null));
        for (char c : text.toCharArray()) screen().method_25400(c);
    }

    static Object parent(class_437 screen) throws Exception {
        // getDeclaredField only looks at the concrete class, so every screen checked here must
        // declare parent itself.
        var field = screen.getClass().getDeclaredField("parent"); field.setAccessible(true); return field.get(screen);
    }

    @Test
    void aControlClickRunsItsAction() {
        ThatAiScreen.openPage(PARENT, 0);
        click(find(ThatAiScreen.Control.class, "Settings"));
        // Read after opening Settings, so the assertion checks a flip whatever value an earlier
        // test left.
        boolean emojis = ModConfig.data.emojis;
        click(find(ThatAiScreen.Control.class, "Emojis"));
        assertEquals(!emojis, ModConfig.data.emojis);
    }

    @Test
    void pagesFiveToSevenOpenTheirScreensWithTheSameParent() throws Exception {
        ThatAiScreen.openPage(PARENT, 5);
        assertInstanceOf(ModsScreen.class, screen());
        assertSame(PARENT, parent(screen()));
        // From an open menu, its parent is passed on, whether by page id or by a rail click.
        ThatAiScreen.openPage(PARENT, 0);
        // This form takes no parent and passes on the one from the menu that is open.
        ThatAiScreen.openPage(6);
        assertInstanceOf(FriendsScreen.class, screen());
        assertSame(PARENT, parent(screen()));
        ThatAiScreen.openPage(PARENT, 0);
        click(find(ThatAiScreen.Control.class, "Customize"));
        assertInstanceOf(CustomizeScreen.class, screen());
        assertSame(PARENT, parent(screen()));
    }

    @Test
    void chatSendsItsInputThroughAsk() throws Exception {
        CompanionTest.connect(CompanionTest.code("openai", 48));
        ThatAiScreen.openPage(PARENT, 1);
        type("hello there");
        click(find(ThatAiScreen.Control.class, "Send"));
        CompanionTest.until(() -> !StarterModClient.busy());
        var turns = ModConfig.active().turns;
        // The user's turn is second to last because the reply was appended after it.
        assertEquals("hello there", turns.get(turns.size() - 2).text);
        assertEquals("You said: hello there", CompanionTest.lastTurn());
        // Sending empties the input.
        assertEquals("", find(ThatAiScreen.Input.class, null).method_1882());
        // Enter in the focused input sends too.
        type("again");
        screen().method_25404(new class_11908(257, 0, 0));
        CompanionTest.until(() -> !StarterModClient.busy());
        assertEquals("You said: again", CompanionTest.lastTurn());
    }

    @Test
    void theAccountsPageShowsWhatAPairingAttemptAnswered() throws Exception {
        ThatAiScreen.openPage(PARENT, 3);
        type("abc");
        click(find(ThatAiScreen.Control.class, "Pair"));
        CompanionTest.until(() -> !StarterModClient.busy());
        // The plain font, as no host reads the smooth font's atlas here.
        ModConfig.data.smoothFont = false;
        class_332 frame = new class_332();
        screen().method_25394(frame, 0, 0, 0);
        // texts collects the strings that were drawn, so the error must appear there exactly; the
        // list doubles as the failure message.
        assertTrue(frame.texts.contains("Unknown or expired code. Create a fresh code on the website."), frame.texts.toString());
    }

    @Test
    void withoutALicenceSendAsksForSignInAndKeepsTheDraft() {
        ThatAiScreen menu = new ThatAiScreen(PARENT);
        class_310.method_1551().method_1507(menu);
        // The licence is switched off only after the menu is open, so the send itself meets the
        // missing licence.
        TestGame.set("active", false);
        int turns = ModConfig.active().turns.size();
        // Page 1 is reached through the rail, as a click on "Chat".
        click(find(ThatAiScreen.Control.class, "Chat"));
        type("hello");
        click(find(ThatAiScreen.Control.class, "Send"));
        // Without a licence, Send opens ConnectScreen instead of asking and adds no turn.
        assertInstanceOf(ConnectScreen.class, screen());
        assertEquals(turns, ModConfig.active().turns.size());
        // Reopening the same menu object shows the draft still in its input.
        class_310.method_1551().method_1507(menu);
        assertEquals("hello", find(ThatAiScreen.Input.class, null).method_1882());
    }
}
