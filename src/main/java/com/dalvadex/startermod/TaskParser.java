package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Task-text parser: the steps TaskRunner runs, or an exception when any part is no supported task. */
@Environment(EnvType.CLIENT)
public final class TaskParser {
    /** n is the block count, hotbar slot, turn in degrees, or 1/0 for on/off and start/stop. */
    @Environment(EnvType.CLIENT)
    public record Step(String kind, int n, String text) {}

    private static final String NUMBER = "(\\d{1,2}|one|two|three|four|five|six|seven|eight)";
    private static final List<String> WORDS = List.of("one", "two", "three", "four", "five", "six", "seven", "eight");

    /** AI-proposed values arrive raw, so they are cleaned like local prompts and split the same way. */
    public static List<Step> parse(String text) {
        List<Step> steps = new ArrayList<>();
        for (String part : ActionParser.clean(text).split("\\s+(?:and then|and|then)\\s+|\\s*;\\s*")) steps.add(step(part));
        return steps;
    }

    private static Step step(String s) {
        // Walks and inventory moves are GameActions' own grammar; it checks the 1-8 block limit itself.
        if (LocalCommandParser.move(s) != null || LocalCommandParser.transfer(s) != null) return new Step("game", 0, s);
        Matcher m;
        if ((m = match("turn (left|right|around)", s)) != null)
            return new Step("turn", switch (m.group(1)) { case "left" -> -90; case "right" -> 90; default -> 180; }, s);
        if (s.equals("jump")) return new Step("jump", 0, s);
        if (s.matches("mine (?:the )?nearest tree")) return new Step("tree", 0, s);
        if ((m = match("dig down(?: " + NUMBER + "(?: blocks?)?)?", s)) != null)
            return new Step("dig", m.group(1) == null ? 3 : WORDS.contains(m.group(1)) ? WORDS.indexOf(m.group(1)) + 1 : Integer.parseInt(m.group(1)), s);
        if (s.equals("mine this block")) return new Step("block", 0, s);
        if (s.matches("equip (?:a |the |my )?totem(?: of undying)?")) return new Step("totem", 0, s);
        if ((m = match("(enable|disable|turn on|turn off) auto[- ]?totem", s)) != null) return new Step("auto", on(m), s);
        if ((m = match("(enable|disable|turn on|turn off) sword assist", s)) != null) return new Step("sword", on(m), s);
        if (s.matches("pvp(?: for me)?")) return new Step("pvp", 0, s);
        if (s.matches("find (?:a )?base|scan for bases")) return new Step("base", 0, s);
        if ((m = match("(start|stop) donut ?mode", s)) != null) return new Step("donut", m.group(1).equals("start") ? 1 : 0, s);
        if ((m = match("select hotbar slot ([1-9])", s)) != null) return new Step("slot", Integer.parseInt(m.group(1)), s);
        throw new IllegalArgumentException("Not a supported task: " + s);
    }

    private static Matcher match(String regex, String s) { Matcher m = Pattern.compile(regex).matcher(s); return m.matches() ? m : null; }
    private static int on(Matcher m) { return m.group(1).equals("enable") || m.group(1).equals("turn on") ? 1 : 0; }
}
