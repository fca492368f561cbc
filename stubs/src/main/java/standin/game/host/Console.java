// Stands in for the Minecraft client's start and main loop, and for the player at keyboard and mouse: it
// makes the client with an offline session, lets the loader call the mods' entrypoints, joins the small
// world, then takes one player line at a time (chat, /commands, keys, mouse movement, clicks, typing, ticks)
// and answers with what the player would see: new chat lines, the HUD, the view (printed when it changes),
// what the mods drew into the world, the open screen and the mod's notices.
// Loaded by the game's class loader (standin.game.Loader), so it sees the classes the mixins changed.
package standin.game.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.*;

public final class Console {
    private final class_310 client;
    public final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final class_758 fog = new class_758();
    private final class_312 mouse = new class_312();
    private final class_743 input;
    private final class_9779 tickCounter;
    private final class_4587 matrices = new class_4587();
    private int chatShown, openedShown, soundsShown;
    private String clipboard = "", view = "", world = "";
    /** What the open screen drew in the last frame. */
    private class_332 lastScreen;
    private final List<Integer> tapped = new ArrayList<>();

    private Console(class_310 client) {
        this.client = client;
        this.tickCounter = client.method_61966();
        this.input = new class_743(client.field_1690);
    }

    /** Starts the game: the mods are offered, the client made, the mods started, then the world is joined. */
    public static Console boot(java.nio.file.Path gameDir, List<String> modJsons) {
        Runnable entrypoints = Mods.install(gameDir, modJsons);
        String name = System.getProperty("standin.player", "Player"); // a second game plays another player
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_310 client = new class_310(new class_320(name, id, "0"));
        client.services = new class_7497(new standin.authlib.SessionService());
        class_332.glyphs = Console::glyph;
        entrypoints.run();
        for (var listener : ClientLifecycleEvents.CLIENT_STARTED.listeners) listener.onClientStarted(client);
        Console console = new Console(client);
        SmallWorld.join(client);
        // Fabric API hands client commands their dispatcher once the world's command tree arrives.
        for (var listener : ClientCommandRegistrationCallback.EVENT.listeners) listener.register(console.commands, new class_7157() {});
        return console;
    }

    /**
     * The mod draws its smooth font glyph by glyph from its atlas (16 columns of 96 x 72 cells from code
     * point 32, then the symbols of Ui.EXTRA); reading the atlas lets the console print that text.
     */
    private static String glyph(class_2960 texture, float u, float v) {
        if (!texture.toString().equals("startermod:textures/gui/type.png")) return null;
        int index = (int) u / 96 + (int) v / 72 * 16;
        if (index < 224) return String.valueOf((char) (index + 32));
        if (extra == null) {
            try {
                var field = Class.forName("com.dalvadex.startermod.Ui").getDeclaredField("EXTRA");
                field.setAccessible(true);
                extra = (String) field.get(null);
            } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
        return index - 224 < extra.length() ? extra.substring(index - 224, index - 223) : "?";
    }

    private static String extra;

    /** One player line; the answer is what the player sees after it (one tick, 50 ms, and one frame later). */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        String[] words = line.strip().split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        int ticks = 1;
        if (line.startsWith("/")) command(line.substring(1), out);
        else switch (words[0]) {
            case "key" -> key(rest, true, true, out);
            case "hold" -> key(rest, true, false, out);
            case "release" -> key(rest, false, true, out);
            case "click" -> click(rest, out);
            case "type" -> type(rest, out);
            case "drop" -> { if (client.field_1755 != null) client.field_1755.method_29638(List.of(java.nio.file.Path.of(rest).toAbsolutePath())); }
            case "mouse" -> {
                String[] d = rest.split(" ");
                if (d.length == 2 && d[0].matches("-?\\d{1,5}") && d[1].matches("-?\\d{1,5}")) mouse.move(Integer.parseInt(d[0]), Integer.parseInt(d[1]));
                else out.append("mouse takes the cursor's movement: dx dy\n");
            }
            case "tick" -> {
                if (rest.matches("\\d{1,6}")) ticks = Integer.parseInt(rest);
                else if (!rest.isEmpty()) out.append("tick takes a number of ticks\n");
            }
            case "" -> {}
            default -> chat(line.strip());
        }
        // The game ticks 20 times a second; the mod times animations, notices and retries by the clock.
        long next = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) java.util.concurrent.locks.LockSupport.parkNanos(wait);
        }
        tapped.forEach(Console::release);
        tapped.clear();
        frame(out);
        return out.toString();
    }

    public boolean running() { return client.running; }

    /** The game closes: the mods' stopping events run. */
    public void stop() { for (var listener : ClientLifecycleEvents.CLIENT_STOPPING.listeners) listener.onClientStopping(client); }

    private void command(String input, StringBuilder out) {
        try { commands.execute(input, new FabricClientCommandSource() {}); }
        catch (CommandSyntaxException e) { client.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage())); }
    }

    /** Chat goes to the mods first; what they let through is sent, and the world echoes it back. */
    private void chat(String message) {
        for (var listener : ClientSendMessageEvents.ALLOW_CHAT.listeners) if (!listener.allowSendChatMessage(message)) return;
        client.field_1705.method_1743().method_1812(class_2561.method_43470("<" + client.method_1548().method_1676() + "> " + message));
    }

    private static int keyCode(String name) {
        // The left mouse button (attack), which the player holds as "hold Left Button".
        if (name.equalsIgnoreCase("Left Button")) return -100;
        for (int code = 32; code <= 348; code++)
            if (class_3675.class_307.field_1668.method_1447(code).method_27445().getString().equalsIgnoreCase(name)) return code;
        return -1;
    }

    /** A key goes to the open screen, as in the game; without one, Escape pauses and other keys drive their key bindings. */
    private void key(String name, boolean down, boolean up, StringBuilder out) {
        int code = keyCode(name);
        if (code == -1) { out.append("no key named ").append(name).append('\n'); return; }
        if (down) {
            class_3675.DOWN.add(code);
            if (client.field_1755 != null) client.field_1755.method_25404(new class_11908(code, 0, 0));
            else if (code == 256) client.method_1507(new class_433(true));
            else for (class_304 binding : class_304.ALL) if (binding.key.code == code) binding.press();
        }
        // A tap stays down through the tick that follows it, as a real key press does.
        if (up && down) tapped.add(code);
        else if (up) release(code);
    }

    private static void release(int code) {
        class_3675.DOWN.remove(code);
        for (class_304 binding : class_304.ALL) if (binding.key.code == code) binding.method_23481(false);
    }

    private void click(String target, StringBuilder out) {
        if (target.equals("left") || target.equals("right")) {
            if (client.field_1755 == null) client.click(target.equals("left"));
            else out.append("a screen is open: click a control by its label\n");
            return;
        }
        class_437 screen = client.field_1755;
        if (screen == null) { out.append("no screen is open\n"); return; }
        // "click <label> #2" clicks the second control of that label (a tab and a card may share one).
        int skip = target.matches(".* #[1-9]") ? target.charAt(target.length() - 1) - '1' : 0;
        if (target.matches(".* #[1-9]")) target = target.substring(0, target.length() - 3);
        for (class_339 control : controls(screen)) {
            if (!control.method_25369().getString().strip().equalsIgnoreCase(target) || skip-- > 0) continue;
            class_11909 click = new class_11909(control.method_46426() + control.method_25368() / 2.0,
                    control.method_46427() + control.method_25364() / 2.0, new class_11910(0, 0));
            for (var listener : ScreenMouseEvents.allowMouseClick(screen).listeners) if (!listener.allowMouseClick(screen, click)) return;
            screen.method_25402(click, false);
            screen.method_25406(click);
            return;
        }
        // Screens that take clicks on regions of their own drawing (cards, links) get a click on the text shown there.
        int index = lastScreen == null ? -1 : lastScreen.texts.stream().map(t -> t.strip().toLowerCase(Locale.ROOT)).toList().indexOf(target.toLowerCase(Locale.ROOT));
        if (index >= 0) {
            class_11909 click = new class_11909(lastScreen.at.get(index).x + 2, lastScreen.at.get(index).y + 2, new class_11910(0, 0));
            for (var listener : ScreenMouseEvents.allowMouseClick(screen).listeners) if (!listener.allowMouseClick(screen, click)) return;
            screen.method_25402(click, false);
            screen.method_25406(click);
            return;
        }
        out.append("no control labelled ").append(target).append('\n');
    }

    private void type(String text, StringBuilder out) {
        class_437 screen = client.field_1755;
        if (screen == null || screen.focusedElement() == null) { out.append("no field has focus\n"); return; }
        for (char c : text.toCharArray()) screen.method_25400(c);
    }

    /**
     * What the player sees of the world, printed when it changes: the field of view, fog, the crosshair
     * (the game's, the mod's or none), the player's and the camera's place and facing, and what the crosshair is on.
     */
    private void view(float fov, boolean fogged, class_4184 camera, class_332 hud, StringBuilder out) {
        int cx = client.method_22683().method_4486() / 2, cy = client.method_22683().method_4502() / 2;
        String crosshair = "none";
        for (int[] f : hud.fills)
            if (Math.abs(f[0] - cx) < 16 && Math.abs(f[2] - cx) < 16 && Math.abs(f[1] - cy) < 16 && Math.abs(f[3] - cy) < 16) crosshair = f[4] == -1 ? "game" : "ThatAI";
        class_746 p = client.field_1724;
        class_243 c = camera.method_71156();
        String target = switch (client.field_1765) {
            case class_3966 hit when hit.method_17782() instanceof class_1309 living -> living.method_5477().getString() + " (health " + Math.round(living.method_6032()) + ")";
            case class_3965 hit when hit.method_17783() == class_239.class_240.field_1332 -> client.field_1687.method_8320(hit.method_17777()).method_26204().method_9518().getString()
                    + " at " + hit.method_17777().method_10263() + " " + hit.method_17777().method_10264() + " " + hit.method_17777().method_10260();
            case null, default -> "nothing";
        };
        String line = String.format(Locale.ROOT, "fov %.1f · fog %s · crosshair %s · player at %.1f %.1f %.1f facing %.0f %.0f · camera at %.1f %.1f %.1f facing %.0f %.0f · looking at %s · hand %s · offhand %s",
                fov, fogged ? "on" : "off", crosshair, p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455(),
                c.field_1352, c.field_1351, c.field_1350, camera.method_19330(), camera.method_19329(), target, stack(p.method_6047()), stack(p.method_6079()));
        // The other players in sight within 16 blocks, with their health.
        for (class_742 other : client.field_1687.method_18456())
            if (other != p && p.method_5739(other) <= 16 && p.method_6057(other))
                line += String.format(Locale.ROOT, " · %s %.1f m away (health %d)", other.method_5477().getString(), p.method_5739(other), Math.round(other.method_6032()));
        if (!line.equals(view)) out.append("[view] ").append(view = line).append('\n');
    }

    private static String stack(class_1799 stack) { return stack.method_7960() ? "empty" : stack.method_7964().getString() + (stack.method_7947() > 1 ? " × " + stack.method_7947() : ""); }

    /** Each text drawn once, without blank ones. */
    private static Set<String> lines(List<String> texts) {
        Set<String> lines = new LinkedHashSet<>();
        for (String text : texts) if (!text.isBlank()) lines.add(text.strip());
        return lines;
    }

    /** The visible controls of a screen, in the order it added them. */
    private static List<class_339> controls(class_437 screen) {
        List<class_339> found = new ArrayList<>();
        for (class_364 child : screen.method_25396()) if (child instanceof class_339 w && w.field_22764) found.add(w);
        return found;
    }

    /** A client tick: input and queued tasks (class_310.tick), the player's input and movement, then the mods' end-of-tick work. */
    public void tick() {
        client.tick();
        if (client.field_1724 != null && client.field_1755 == null) input.method_3129();
        // Keys do not reach the player while a screen is open.
        if (client.field_1724 != null) { client.field_1724.field_3913 = client.field_1755 == null ? input : new class_744(); client.field_1724.method_6007(); }
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners) listener.onEndTick(client);
    }

    /** A frame: camera, fog and world render events, the HUD, then the open screen over it. */
    private void frame(StringBuilder out) {
        float delta = tickCounter.method_60637(false);
        class_332 hud = new class_332();
        if (client.field_1687 != null && client.field_1724 != null) {
            mouse.method_1606(0.05);
            class_4184 camera = client.field_1773.method_19418();
            camera.method_19321(client.field_1687, client.field_1724, false, false, delta);
            float fov = client.field_1773.method_3196(camera, delta, true);
            boolean fogged = fog.method_3211(camera, client.field_1690.method_42503().method_41753() * 16, tickCounter, 0f, client.field_1687).w > 0;
            class_12075 state = new class_12075();
            state.field_63082 = new class_12076();
            state.field_63082.field_63078 = camera.method_71156();
            WorldRenderContext context = new WorldRenderContext() {
                @Override public class_4587 matrices() { return matrices; }
                @Override public class_12075 worldState() { return state; }
            };
            class_1921.drawn.clear();
            for (var listener : WorldRenderEvents.END_MAIN.listeners) listener.endMain(context);
            client.field_1705.method_1736(hud, tickCounter);
            // What the mods drew into the world: shapes of six faces (boxes), shown by the block they cover.
            StringBuilder drawn = new StringBuilder();
            class_1921.drawn.forEach((layer, buffer) -> {
                drawn.append(drawn.isEmpty() ? "" : " | ").append(layer).append(':');
                for (int i = 0; i + 24 <= buffer.vertices.size(); i += 24) {
                    float x = Float.MAX_VALUE, y = Float.MAX_VALUE, z = Float.MAX_VALUE;
                    for (var v : buffer.vertices.subList(i, i + 24)) { x = Math.min(x, v.x); y = Math.min(y, v.y); z = Math.min(z, v.z); }
                    class_243 at = camera.method_71156();
                    drawn.append(' ').append((int) Math.floor(x + at.field_1352 + 1e-3)).append(',').append((int) Math.floor(y + at.field_1351 + 1e-3)).append(',').append((int) Math.floor(z + at.field_1350 + 1e-3));
                }
            });
            if (!drawn.toString().equals(world)) out.append("[world] ").append((world = drawn.toString()).isEmpty() ? "nothing drawn" : world).append('\n');
            for (var listener : HudRenderCallback.EVENT.listeners) listener.onHudRender(hud, tickCounter);
            view(fov, fogged, camera, hud, out);
        }
        List<String> chat = client.field_1705.method_1743().messages;
        if (!client.field_1774.clipboard.equals(clipboard)) out.append("[clipboard] ").append(clipboard = client.field_1774.clipboard).append('\n');
        var sounds = client.method_1483().played;
        for (; soundsShown < sounds.size(); soundsShown++) if (sounds.get(soundsShown) instanceof class_1109 sound) out.append("[sound] ").append(sound.sound.id).append('\n');
        var opened = class_156.method_668().opened;
        for (; openedShown < opened.size(); openedShown++) out.append("[browser] ").append(opened.get(openedShown)).append('\n');
        for (; chatShown < chat.size(); chatShown++) out.append("[chat] ").append(chat.get(chatShown)).append('\n');
        Set<String> shown = lines(hud.texts);
        if (!shown.isEmpty()) out.append("[hud] ").append(String.join(" | ", shown)).append('\n');
        class_437 screen = client.field_1755;
        if (screen == null) { lastScreen = null; return; }
        class_332 context = new class_332();
        int mouseX = -1, mouseY = -1;
        screen.method_25420(context, mouseX, mouseY, delta);
        screen.method_25394(context, mouseX, mouseY, delta);
        lastScreen = context;
        for (var listener : ScreenEvents.afterRender(screen).listeners) listener.afterRender(screen, context, mouseX, mouseY, delta);
        out.append("[screen] ").append(screen.method_25440().getString()).append('\n');
        Set<String> labels = new LinkedHashSet<>();
        for (class_339 control : controls(screen)) labels.add(control.method_25369().getString().strip());
        labels.remove("");
        if (!labels.isEmpty()) out.append("  controls: [").append(String.join("] [", labels)).append("]\n");
        if (client.field_1687 == null) {
            // Out of a world, menus show the game's panorama behind them; mods may change that, the list lines and the header.
            List<String> look = new ArrayList<>();
            look.add(context.fills.stream().anyMatch(f -> f[4] == 0xFF101018) ? "panorama background" : "no panorama");
            if (context.fills.stream().anyMatch(f -> f[4] == 0x55FFFFFF && f[3] - f[1] == 2 && f[2] - f[0] >= screen.field_22789 / 2)) look.add("list separator lines");
            for (class_364 child : screen.method_25396()) if (child instanceof class_7842 title) look.add("title at y " + title.method_46427());
            out.append("  look: ").append(String.join(" · ", look)).append('\n');
        }
        Set<String> text = lines(context.texts);
        text.removeAll(labels);
        if (!text.isEmpty()) out.append("  text: ").append(String.join(" | ", text)).append('\n');
    }
}
