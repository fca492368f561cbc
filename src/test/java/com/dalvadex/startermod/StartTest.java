package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.game.Loader;

/** Starts the mod through the stand-in loader, as the start command does, and checks what it set up. */
class StartTest {
    @Test
    void startRegistersCommandsKeysAndMixins(@TempDir Path gameDir) throws Exception {
        Loader.Game game = Loader.start(gameDir);
        // The game's classes live in its own class loader, so they are reached by reflection.
        Object commands = game.console().getClass().getField("commands").get(game.console());
        Object root = commands.getClass().getMethod("getRoot").invoke(commands);
        for (String name : List.of("ai", "ah")) assertNotNull(root.getClass().getMethod("getChild", String.class).invoke(root, name), "/" + name);

        List<?> keys = (List<?>) game.type("net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper").getField("REGISTERED").get(null);
        List<Object> ids = keys.stream().map(k -> { try { return k.getClass().getField("id").get(k); } catch (ReflectiveOperationException e) { throw new AssertionError(e); } }).toList();
        assertTrue(ids.containsAll(List.of("key.thatai.open", "key.thatai.voice", "key.thatai.stop", "key.thatai.zoom", "key.thatai.freelook")), ids.toString());

        // MultiplayerHeaderMixin sets the header height at the start of the screen's init.
        Class<?> screenType = game.type("net.minecraft.class_437");
        Object multiplayer = game.type("net.minecraft.class_500").getConstructor(screenType).newInstance((Object) null);
        Object client = game.type("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        client.getClass().getMethod("method_1507", screenType).invoke(client, multiplayer);
        Object layout = multiplayer.getClass().getMethod("layout").invoke(multiplayer);
        assertEquals(56, layout.getClass().getField("headerHeight").getInt(layout));
    }
}
