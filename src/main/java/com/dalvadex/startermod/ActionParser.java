/*
 * Turns player prompts and model replies into Action lists and applies one set of rules, validate,
 * to both. local needs no model. Look and analyze requests become a single game_view action; any
 * other prompt is cleaned, split on "and", "then" and semicolons, and each part is mapped through
 * localOne. local returns null if any part is unrecognised or the whole list fails validate. parse
 * accepts only a JSON object with exactly reply and actions and string-typed fields, then runs the
 * same validate. replySoFar follows a streamed answer, and the last four methods are text
 * predicates about exiting, control requests and claimed actions.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ActionParser {
    /**
     * The only keys the setting tool accepts before ":on" or ":off". ActionExecutor also lists
     * them to the model.
     */
    public static final Set<String> SETTINGS = Set.of("player_control", "game_controls", "game_vision",
            "voice_hud", "music_hud", "chat_to_ai", "replies_in_chat", "ai_only_chat", "emojis",
            "save_chats", "music_background");

    // Lowercases the prompt and strips trailing punctuation, greetings and politeness prefixes; fixes common typos.
    public static String clean(String value) {
        // The order of steps matters. Whitespace is collapsed before the prefix patterns, which
        // expect single spaces. " ym " and " for me " only match with a space on both sides, so
        // never at the start or end. Example: "Hey AI, please turn on xray!" loses "!", then "hey
        // ai, ", then "please ", leaving "turn on xray". "formards" becomes "forwards" and then
        // "forward".
        return value.toLowerCase(java.util.Locale.ROOT).trim()
                .replaceAll("[.!?]+$", "")
                .replaceAll("\\s+", " ")
                .replaceFirst("^(?:(?:hey|hi|okay|ok) )?(?:that ?ai|ai)[,: ]+", "")
                .replaceFirst("^(?:hey|hi) +", "")
                .replaceFirst("^(?:(?:please|can you|could you|will you|would you) )*", "")
                .replace("formard", "forward")
                .replace("forwards", "forward")
                .replace(" ym ", " my ")
                .replace(" for me ", " ")
                .trim();
    }

    public static List<Action> local(String value) {
        var normalized = clean(value);
        // A negation such as "don't look at my game" blocks this branch. The "(?! settings)"
        // lookahead keeps "check the game settings" out, so that prompt instead reaches the
        // minecraft_settings rule in localOne.
        if (!normalized.matches("(?s).*(?:don't|do not|never) (?:look|analy[sz]e|inspect|check|see).*")
                && (LocalCommandParser.look(normalized)
                || normalized.matches("(?s).*\\b(?:analy[sz]e|look at|inspect|see|check) (?:my |the |this )?"
                        + "(?:game|screen|surroundings|inventory)\\b(?! settings).*"))) {
            // Passes the raw prompt, not the cleaned one, cut to 650 characters to match
            // validate's game_view limit.
            return List.of(new Action("game_view", value.substring(0, Math.min(650, value.length()))));
        }
        List<Action> actions = new ArrayList<>();
        // "and then" comes first in the alternation so it is consumed whole, rather than leaving
        // "then …" as a part. Example: "turn on xray and then show the stopwatch" splits into two
        // parts.
        for (var part : clean(value).split("\\s+(?:and then|and|then)\\s+|\\s*;\\s*")) {
            var action = localOne(part);
            // A single unrecognised part discards the whole prompt, so a partly understood command
            // never runs.
            if (action == null) return null;
            actions.add(action);
        }
        // validate enforces the cross-action rules: at most eight actions, task last, and
        // leave_world or game_view alone. Any failure turns into null.
        try { validate(actions); return List.copyOf(actions); } catch (Exception ignored) { return null; }
    }

    /**
     * Each part is cleaned again, so a "please" after "and" is dropped. Rules are whole-string
     * matches tried in order, and the first match wins. The bare-click rules come before the
     * generic click rule, so "click" alone is a game click, not a button named "".
     */
    private static Action localOne(String value) {
        var normalized = clean(value);
        if (normalized.matches("(?:enable|turn on) marlow(?: items| textures| pack)?")) return new Action("marlow", "on");
        if (normalized.matches("(?:disable|turn off) marlow(?: items| textures| pack)?")) return new Action("marlow", "off");
        if (normalized.matches("(?:enable|turn on) galaxy(?: tools| mode)?")) return new Action("galaxy", "on");
        if (normalized.matches("(?:disable|turn off) galaxy(?: tools| mode)?")) return new Action("galaxy", "off");
        if (normalized.matches("(?:leave|disconnect from|log (?:me )?out of|logout of) (?:this |the |my )?(?:server|world)"))
            return new Action("leave_world", "");
        if (normalized.matches("(?:show|read|check|tell me|what are) (?:my |the |actual )*(?:minecraft|game) settings"))
            return new Action("minecraft_settings", "");
        if (normalized.matches("open (?:my |the )?(?:minecraft|game) settings"))
            return new Action("open_page", "minecraft_settings");
        if (normalized.matches("(?:left[ -]?click|click)(?: (?:once|for me|what i am looking at|what i'm looking at))?"))
            return new Action("click_game", "left");
        if (normalized.matches("right[ -]?click(?: (?:once|for me|what i am looking at|what i'm looking at))?"))
            return new Action("click_game", "right");
        if (normalized.matches("(?:click|press) (?:the )?.+"))
            return new Action("click_ui", normalized.replaceFirst("^(?:click|press) (?:the )?", "")
                    .replaceFirst(" button$", ""));
        if (normalized.matches("(?:enable|turn on|start) free[ -]?cam(?: mode)?"))
            return new Action("freecam", "on");
        if (normalized.matches("(?:disable|turn off|stop|exit) free[ -]?cam(?: mode)?"))
            return new Action("freecam", "off");
        if (normalized.matches("(?:tell me |show me )?(?:what is |what's )?my (?:username|player name)"))
            return new Action("player_info", "");
        if (normalized.matches("(?:make my (?:character|charecter) fly|fly|turn on flying(?: mode)?|enable flight|enable flying)"))
            return new Action("flight", "on");
        if (normalized.matches("(?:turn off flying(?: mode)?|disable flight|stop flying)"))
            return new Action("flight", "off");
        // Hide rules come before show and start/stop. Removing the stopwatch from the screen is
        // "hide", while "stop the timer" later maps to pause.
        if (normalized.matches("(?:hide|remove|dismiss|take away) (?:the |my |that |this )?"
                + "(?:stop ?watch|timer|clock)(?: (?:from|off)(?: of)? (?:my |the )?(?:screen|hud))?")
                || normalized.matches("get (?:the |my |that |this )?(?:stop ?watch|timer|clock) off(?: of)? "
                + "(?:my |the )?(?:screen|hud)")) return new Action("stopwatch", "hide");
        if (normalized.matches("(?:show|display) (?:the |my )?(?:stop ?watch|timer|clock)"
                + "(?: on (?:my |the )?screen)?")) return new Action("stopwatch", "show");
        if (normalized.matches("(?:start|reset|restart|resume|pause|stop|turn on|turn off) "
                + "(?:the )?(?:stop ?watch|timer)(?: mode)?"))
            return new Action("stopwatch", normalized.startsWith("reset")||normalized.startsWith("restart") ? "reset"
                    : normalized.startsWith("pause")||normalized.startsWith("stop")||normalized.startsWith("turn off") ? "pause"
                            : normalized.startsWith("resume") ? "resume" : "start");
        if (normalized.matches("(?:open|show|go to|bring up) (?:the |my )?(?:mods|settings|settings gui|settings menu|chat|chats|connection|connections|home)")) {
            // Any page containing "settings" (gui or menu) maps to settings, and "connections"
            // falls through to connection.
            var page = normalized.endsWith("mods") ? "mods" : normalized.contains("settings") ? "settings"
                    : normalized.endsWith("chats") ? "chats" : normalized.endsWith("chat") ? "chat"
                    : normalized.endsWith("home") ? "home" : "connection";
            return new Action("open_page", page);
        }
        if (normalized.matches("(?:turn on|enable|show) (?:the )?x[ -]?ray|x[ -]?ray on")) return new Action("xray", "on");
        if (normalized.matches("(?:turn off|disable|hide) (?:the )?x[ -]?ray|x[ -]?ray off")) return new Action("xray", "off");
        if (normalized.matches("(?:turn on|enable|play|start) (?:the )?(?:music|sound)")) return new Action("music", "on");
        if (normalized.matches("(?:turn off|disable|pause|stop|mute) (?:the )?(?:music|sound)")) return new Action("music", "off");
        // Player control is expressed as a setting action, not a separate tool.
        if (normalized.matches("(?:enable|turn on) (?:the )?(?:ai )?player control(?:s)?"))
            return new Action("setting", "player_control:on");
        if (normalized.matches("(?:disable|turn off) (?:the )?(?:ai )?player control(?:s)?"))
            return new Action("setting", "player_control:off");
        if (LocalCommandParser.stop(normalized)) return new Action("stop_controls", "");
        if (LocalCommandParser.look(normalized)) return new Action("game_view", "");
        // Any text that TaskParser.parse accepts becomes a task holding the whole part; a parse failure
        // yields null.
        try { TaskParser.parse(normalized); return new Action("task", normalized); } catch (Exception ignored) { return null; }
    }

    /**
     * Both parts are plain strings; tools that take no argument use an empty value.
     */
    @Environment(EnvType.CLIENT)
    public record Action(String tool, String value) {}
    @Environment(EnvType.CLIENT)
    public record Response(String reply, List<Action> actions) {}

    /**
     * The length cap applies to the raw text before trimming. The fence is removed only when the
     * text begins exactly with "```json" and a newline and ends with "```". Gson parse or cast
     * errors propagate to the caller as exceptions.
     */
    public static Response parse(String text) {
        if (text.length() > 16_000) throw new IllegalArgumentException();
        var value = text.trim();
        if (value.startsWith("```json\n") && value.endsWith("```"))
            value = value.substring(8, value.length() - 3).trim();
        JsonObject object = JsonParser.parseString(value).getAsJsonObject();
        // An exact key-set match, so any missing or extra field rejects the whole response.
        if (!object.keySet().equals(Set.of("reply", "actions"))) throw new IllegalArgumentException();
        var reply = string(object.get("reply"));
        if (reply.length() > 5_000) throw new IllegalArgumentException();
        List<Action> actions = new ArrayList<>();
        for (var item : object.getAsJsonArray("actions")) {
            var action = item.getAsJsonObject();
            if (!action.keySet().equals(Set.of("tool", "value"))) throw new IllegalArgumentException();
            actions.add(new Action(string(action.get("tool")), string(action.get("value"))));
        }
        validate(actions);
        return new Response(reply, List.copyOf(actions));
    }

    /**
     * The text of the "reply" string received so far in a streamed answer, its JSON escapes undone;
     * an escape cut off at the end waits for the next part. Empty until the string has begun.
     */
    public static String replySoFar(String partial) {
        // Only the first "reply": " opening is used.
        var start = java.util.regex.Pattern.compile("\"reply\"\\s*:\\s*\"").matcher(partial);
        if (!start.find()) return "";
        int end = start.end();
        while (end < partial.length() && partial.charAt(end) != '"') {
            int next = end + (partial.charAt(end) != '\\' ? 1 : partial.startsWith("u", end + 1) ? 6 : 2);
            if (next > partial.length()) break;
            end = next;
        }
        // Starting one character earlier includes the opening quote. Adding a closing quote lets
        // Gson undo the escapes.
        return JsonParser.parseString(partial.substring(start.end() - 1, end) + "\"").getAsString();
    }

    /**
     * Accepts only JSON string primitives; a missing key, null, number or boolean all throw rather
     * than being converted.
     */
    private static String string(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException();
        return value.getAsString();
    }

    /**
     * Throws IllegalArgumentException on the first breach. A non-numeric volume or model throws
     * NumberFormatException, which is a subclass of it. Example: [xray on, task …] passes, but
     * putting the task first fails because a task must be the last index.
     */
    public static void validate(List<Action> actions) {
        if (actions.size() > 8) throw new IllegalArgumentException();
        for (int index = 0; index < actions.size(); index++) {
            var action = actions.get(index);
            // game_view gets 650 characters because local copies up to that much of the raw
            // prompt; every other value is capped at 300.
            if (action.value().length() > (action.tool().equals("game_view") ? 650 : 300)) throw new IllegalArgumentException();
            switch (action.tool()) {
                case "marlow", "galaxy", "freecam", "flight", "xray", "music" -> oneOf(action.value(), "on", "off");
                case "volume" -> {
                    int volume = Integer.parseInt(action.value());
                    if (volume < 0 || volume > 100) throw new IllegalArgumentException();
                }
                case "choose_model" -> {
                    int model = Integer.parseInt(action.value());
                    if (model < 0 || model > 30) throw new IllegalArgumentException();
                }
                case "response_mode" -> oneOf(action.value(), "auto", "quick", "smart", "deep");
                case "open_page" -> oneOf(action.value(), "home", "chat", "chats", "settings", "connection", "mods", "minecraft_settings");
                case "leave_world" -> { if (!action.value().isEmpty() || actions.size()!=1) throw new IllegalArgumentException(); }
                case "click_game" -> oneOf(action.value(), "left", "right");
                case "click_ui" -> { if (action.value().isBlank() || action.value().length()>80) throw new IllegalArgumentException(); }
                case "stopwatch" -> oneOf(action.value(), "show", "hide", "start", "pause", "resume", "reset");
                case "stop_controls", "new_chat", "player_info", "minecraft_settings" -> {
                    if (!action.value().isEmpty()) throw new IllegalArgumentException();
                }
                case "game_view" -> { if (actions.size()!=1) throw new IllegalArgumentException(); }
                case "setting" -> {
                    // Limit -1 keeps empty trailing parts, so "emojis:" yields two parts and fails
                    // oneOf, and "a:b:c" yields three and fails the count.
                    var parts = action.value().split(":", -1);
                    if (parts.length != 2 || !SETTINGS.contains(parts[0])) throw new IllegalArgumentException();
                    oneOf(parts[1], "on", "off");
                }
                // Parsing throws for text TaskParser rejects, so an unparseable task fails
                // validation here rather than at execution.
                case "task" -> { TaskParser.parse(action.value()); if (index != actions.size()-1) throw new IllegalArgumentException(); }
                default -> throw new IllegalArgumentException();
            }
        }
    }

    private static void oneOf(String value, String... allowed) {
        if (!Arrays.asList(allowed).contains(value)) throw new IllegalArgumentException();
    }

    public static boolean permitsExit(String value) {
        var text = clean(value);
        // Negated or avoidance wording anywhere wins first, so "don't leave the world" never
        // permits an exit.
        if (text.matches("(?s).*(?:don't|do not|never|stop|without|not) (?:log|disconnect|leave|quit|exit).*")) return false;
        // Only a whole prompt that asks to leave, or to click a named exit button, counts as
        // permission.
        return text.matches("(?:leave|disconnect from|log (?:me )?out of|logout of) (?:this |the |my )?(?:server|world)")
                || text.matches("(?:click|press) (?:the )?(?:disconnect|quit game|save and quit to title|save & quit to title)(?: button)?");
    }

    /**
     * The click_ui check is a case-insensitive substring match, so a label such as "Save and Quit
     * to Title" counts as an exit.
     */
    public static boolean exitAction(Action action) {
        return action.tool().equals("leave_world")
                || (action.tool().equals("click_ui")
                && action.value().toLowerCase(java.util.Locale.ROOT).matches(".*(?:disconnect|quit|logout|log out).*"));
    }

    public static boolean asksControl(String value) {
        var text = clean(value);
        if (text.matches("^(?:how |why |what |explain |tell me |describe ).*")) return false;
        return text.matches("(?s).*(?:stopwatch|timer|settings|x[ -]?ray|move|walk|dig|mine|totem|donut|turn on|turn off|remove|hide|open|enable|disable|volume|sword|music|for me).*");
    }

    public static boolean claimsAction(String value) {
        return value.toLowerCase(java.util.Locale.ROOT).matches(
                "(?s).*(?:(?:i |i've |i have )(?:removed|hidden|opened|enabled|disabled|moved|turned|equipped|started)|"
                        + "(?:stopwatch|timer|settings|x-ray|xray) (?:removed|hidden|opened|enabled|disabled)).*");
    }
}
