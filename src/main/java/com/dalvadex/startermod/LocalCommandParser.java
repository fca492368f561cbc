/*
 * Turns typed or spoken text into small command values. Each recognizer first runs normalize, then
 * requires the whole cleaned string to match one fixed pattern. It returns null or false when
 * nothing fits. Numbers are parsed here but not range-checked, except by menuSlot, which maps
 * player slot numbers to menu indices.
 */
package com.dalvadex.startermod;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Local parser for simple movement, inventory and control commands. */
@Environment(EnvType.CLIENT)
public final class LocalCommandParser {
    @Environment(EnvType.CLIENT)
    public record Move(String direction, int blocks) {}
    @Environment(EnvType.CLIENT)
    public record Transfer(String item, int from, int to) {}

    public static String normalize(String text) {
        // Trailing punctuation and leading politeness words are removed, so "Please move
        // forward!!" becomes "move forward".
        return text.toLowerCase(Locale.ROOT).trim().replaceAll("[.!?]+$", "")
                .replaceFirst("^(?:hey that(?: ai)?[, ]+)?(?:(?:please|can you|could you|will you|would you) )*", "")
                .trim();
    }

    public static Move move(String text) {
        String command = normalize(text);
        Matcher forward = Pattern.compile("(?:move|walk|go)(?: me| my player| the player)? (forward|forwards|back|backward|backwards|left|right)(?: (?:by |for )?(\\d+|one|two|three|four|five|six|seven|eight|a few)(?: blocks?)?)?")
                .matcher(command);
        // "walk left 2 blocks" gives Move("left", 2). With no count the amount defaults to 3.
        if (forward.matches()) return new Move(forward.group(1), amount(forward.group(2)));
        Matcher spoken = Pattern.compile("(?:move|walk|go)(?: me| my player| the player)? (\\d+|one|two|three|four|five|six|seven|eight|a few) blocks? (forward|forwards|back|backward|backwards|left|right)")
                .matcher(command);
        // This catches the count-first order, so "go 4 blocks back" gives Move("back", 4).
        if (spoken.matches()) return new Move(spoken.group(2), amount(spoken.group(1)));
        return null;
    }
    /**
     * A null count means 3, and "a few" also gives 3. A digit string too long for an int fails to
     * parse and yields 0.
     */
    private static int amount(String value) {
        if (value == null) return 3;
        return switch (value) {
            case "one" -> 1; case "two" -> 2; case "three", "a few" -> 3; case "four" -> 4; case "five" -> 5;
            case "six" -> 6; case "seven" -> 7; case "eight" -> 8; default -> { try { yield Integer.parseInt(value); } catch (Exception ex) { yield 0; } }
        };
    }
    public static Transfer transfer(String text) {
        String command = normalize(text);
        Matcher slots = Pattern.compile("(?:move|swap) (?:inventory )?slot (\\d{1,2}) (?:to|with) (?:inventory )?slot (\\d{1,2})").matcher(command);
        if (slots.matches()) return new Transfer(null, Integer.parseInt(slots.group(1)), Integer.parseInt(slots.group(2)));
        // The item name is matched lazily, and its from slot is 0. "put the iron sword in slot 3"
        // gives Transfer("iron sword", 0, 3).
        Matcher item = Pattern.compile("(?:move|put) (?:my |the )?([a-z][a-z ' -]{0,50}?) (?:to|in|into) (?:hotbar )?slot (\\d{1,2})").matcher(command);
        if (item.matches()) return new Transfer(item.group(1), 0, Integer.parseInt(item.group(2)));
        return null;
    }
    /**
     * The lookahead rejects targets followed by " settings", so "check the game settings" is
     * false.
     */
    public static boolean look(String text) { String command = normalize(text); return command.matches("(?:look at|analy[sz]e|inspect|describe|check)(?: my| the)? (?:game|screen|surroundings|inventory)(?! settings)(?:[, :].*)?") || command.matches("what (?:am i looking at|can you see|is on my screen)"); }
    public static boolean stop(String text) { return normalize(text).matches("stop|stop moving|cancel movement|stop controlling"); }
    public static boolean sleep(String text) { return normalize(text).matches("go to sleep|stop listening|end (?:the )?conversation|that'?s all|thanks that'?s all"); }
    /**
     * Hotbar slots 1–9 map to 36–44, and slots 10–36 map to 9–35. Slot 1 gives 36 and slot 10
     * gives 9.
     */
    public static int menuSlot(int slot) { if (slot < 1 || slot > 36) throw new IllegalArgumentException("Use inventory slots 1–36 (1–9 are the hotbar)."); return slot <= 9 ? slot + 35 : slot - 1; }
}
