/*
 * Checks ActionParser's reply and action rules and LocalCommandParser's grammar against fixed
 * sentences. It covers JSON replies and their rejections, sentences turned into ordered local
 * actions, exit permission, and moves, slot transfers and keyword checks. Results are compared as
 * whole records or lists. Refused input must give null or an IllegalArgumentException.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.dalvadex.startermod.ActionParser.Action;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The reply and command rules the AI chat rests on: ActionParser and the local grammar of LocalCommandParser. */
class ActionParserTest {
    @Test
    void replyJson() {
        // A reply wrapped in a ```json fence is unwrapped before parsing.
        var reply = ActionParser.parse("```json\n{\"reply\":\"On it\",\"actions\":[{\"tool\":\"music\",\"value\":\"on\"}]}```");
        assertEquals(new ActionParser.Response("On it", List.of(new Action("music", "on"))), reply);
        // Exact keys, string values only, and validate's order rules.
        assertThrows(IllegalArgumentException.class, () -> ActionParser.parse("{\"reply\":\"x\",\"actions\":[],\"say\":\"y\"}"));
        // The volume value is the number 50, not a string, so parsing fails.
        assertThrows(IllegalArgumentException.class, () -> ActionParser.parse("{\"reply\":\"x\",\"actions\":[{\"tool\":\"volume\",\"value\":50}]}"));
        // A leave_world followed by any other action is refused, as is a task that is not last.
        assertThrows(IllegalArgumentException.class, () -> ActionParser.validate(List.of(new Action("leave_world", ""), new Action("music", "on"))));
        assertThrows(IllegalArgumentException.class, () -> ActionParser.validate(List.of(new Action("task", "jump"), new Action("music", "on"))));
        assertThrows(IllegalArgumentException.class, () -> ActionParser.validate(List.of(new Action("setting", "emojis:"))));
        // Length alone is refused here: 16,001 characters, all of them spaces.
        assertThrows(IllegalArgumentException.class, () -> ActionParser.parse(" ".repeat(16_001)));
    }

    @Test
    void localCommands() {
        // Courtesy words are dropped, "and then" splits the parts, and "timer" maps to the
        // stopwatch. The actions keep the sentence's order.
        assertEquals(List.of(new Action("open_page", "mods"), new Action("stopwatch", "start")),
                ActionParser.local("Hey AI, please open the mods and then start the timer!"));
        // A look request keeps the whole sentence as its value.
        assertEquals(List.of(new Action("game_view", "Look at my screen, what is this")), ActionParser.local("Look at my screen, what is this"));
        assertEquals(List.of(new Action("task", "walk forward 3 blocks")), ActionParser.local("walk forward 3 blocks"));
        // Checking the game's settings reads them; it is not a look at the game.
        assertEquals(List.of(new Action("minecraft_settings", "")), ActionParser.local("check my game settings"));
        // All or nothing: an unknown part, two tasks (a task must be last), or a negated look give no local actions.
        assertNull(ActionParser.local("open the mods and dance"));
        assertNull(ActionParser.local("walk forward 3 blocks and then jump"));
        assertNull(ActionParser.local("don't look at my screen"));
    }

    @Test
    void exitPermission() {
        // Exit is permitted for a plain request or for naming the button, but a negated request is
        // not.
        assertTrue(ActionParser.permitsExit("Please leave the server."));
        assertTrue(ActionParser.permitsExit("click the save and quit to title button"));
        assertFalse(ActionParser.permitsExit("don't leave the server"));
        assertFalse(ActionParser.permitsExit("open the mods"));
        // exitAction flags clicking the save-and-quit button and leave_world, but not other
        // buttons.
        assertTrue(ActionParser.exitAction(new Action("click_ui", "Save and Quit to Title")));
        assertTrue(ActionParser.exitAction(new Action("leave_world", "")));
        assertFalse(ActionParser.exitAction(new Action("click_ui", "Options")));
    }

    @Test
    void q001eGrammar() {
        // The count may come before or after the direction, and "Please" and the final full stop
        // are ignored.
        assertEquals(new LocalCommandParser.Move("left", 5), LocalCommandParser.move("Please walk 5 blocks left."));
        // A number word such as "two" is read as 2.
        assertEquals(new LocalCommandParser.Move("backwards", 2), LocalCommandParser.move("go backwards two blocks"));
        // With no count given, the move is 3 blocks.
        assertEquals(new LocalCommandParser.Move("forward", 3), LocalCommandParser.move("move forward"));
        assertNull(LocalCommandParser.move("walk forward 3 blocks and jump"));
        // A slot swap has no item name. A named item gives 0 as the first slot.
        assertEquals(new LocalCommandParser.Transfer(null, 1, 12), LocalCommandParser.transfer("swap slot 1 with slot 12"));
        assertEquals(new LocalCommandParser.Transfer("diamond sword", 0, 3), LocalCommandParser.transfer("put my diamond sword in slot 3"));
        // Hotbar slots 1-9 sit after the 27 inventory slots in the menu.
        assertEquals(List.of(36, 44, 9, 35), List.of(LocalCommandParser.menuSlot(1), LocalCommandParser.menuSlot(9), LocalCommandParser.menuSlot(10), LocalCommandParser.menuSlot(36)));
        // Slots outside 1 to 36 throw.
        assertThrows(IllegalArgumentException.class, () -> LocalCommandParser.menuSlot(0));
        assertThrows(IllegalArgumentException.class, () -> LocalCommandParser.menuSlot(37));
        assertTrue(LocalCommandParser.look("what can you see") && LocalCommandParser.stop("Stop moving!") && LocalCommandParser.sleep("thanks that's all"));
        // "stop" aimed at something other than movement is not a stop command.
        assertFalse(LocalCommandParser.stop("stop the timer"));
    }
}
