/*
 * Checks ModConfig's round trip through config/thatai-settings.json. Each test boots TestGame,
 * deletes the file and resets data to defaults, then sets fields or appends turns and reloads.
 * turns() flattens a chat into role:text strings, so a whole conversation compares in one
 * assertion.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings and chat store: what is saved comes back, a bad file leaves defaults, chats take turns in order. */
class ModConfigTest {
    Path file;

    @BeforeEach
    void fresh() throws Exception {
        TestGame.boot();
        file = TestGame.dir.resolve("config/thatai-settings.json");
        // With no file, load starts from defaults unless a test writes one.
        Files.deleteIfExists(file);
        ModConfig.data = new ModConfig.Data();
    }

    static List<String> turns(ModConfig.Chat chat) { return chat.turns.stream().map(t -> t.role + ":" + t.text).toList(); }

    @Test
    void settingsAndChatsSurviveSaveAndLoad() {
        ModConfig.data.musicEnabled = true;
        ModConfig.data.uiSize = 1.25f;
        ModConfig.data.modules.put("xray", true);
        ModConfig.data.espBlocks.add("minecraft:diamond_ore");
        // No save() comes before the reload, so the settings set above return only because append
        // writes the whole data to disk.
        ModConfig.append(ModConfig.active(), "user", "play the music");
        ModConfig.append(ModConfig.active(), "assistant", "Music on");
        // Fresh Data discards the in-memory state, so what follows can only come from the file.
        ModConfig.data = new ModConfig.Data();
        ModConfig.load();
        assertTrue(ModConfig.data.musicEnabled && ModConfig.data.modules.get("xray") && ModConfig.data.espBlocks.contains("minecraft:diamond_ore"));
        assertEquals(1.25f, ModConfig.data.uiSize);
        assertEquals(List.of("user:play the music", "assistant:Music on"), turns(ModConfig.active()));
        // With saveChats off the file keeps the settings but no chats.
        ModConfig.data.saveChats = false;
        ModConfig.save();
        ModConfig.data = new ModConfig.Data();
        ModConfig.load();
        assertFalse(ModConfig.data.saveChats);
        assertTrue(ModConfig.chats().isEmpty());
    }

    @Test
    void brokenFileLoadsDefaults() throws Exception {
        // Truncated JSON: load falls back to defaults entirely, so uiSize stays 1.0 rather than
        // the 1.5 the text begins with.
        Files.writeString(file, "{\"uiSize\": 1.5, \"mode\": ");
        ModConfig.load();
        assertEquals(1.0f, ModConfig.data.uiSize);
        Files.writeString(file, "{\"uiSize\": 1.5}");
        ModConfig.load();
        // Fields the file lacks keep their defaults.
        assertEquals(1.5f, ModConfig.data.uiSize);
        assertEquals("paired", ModConfig.data.mode);
        assertEquals("System default", ModConfig.data.microphone);
        assertTrue(ModConfig.data.voiceHud && ModConfig.data.saveChats && ModConfig.data.modules.isEmpty());
    }

    @Test
    void turnsGoToTheActiveChatAndNewChatStartsEmpty() {
        ModConfig.Chat first = ModConfig.active();
        ModConfig.append(first, "user", "hi");
        assertSame(first, ModConfig.active());
        // newChat makes a new, empty chat active and keeps the old one, which gives two chats.
        ModConfig.newChat();
        assertNotSame(first, ModConfig.active());
        assertTrue(ModConfig.active().turns.isEmpty());
        assertEquals(2, ModConfig.chats().size());
        // open makes the first chat active again with its turn intact.
        ModConfig.open(first);
        assertEquals(List.of("user:hi"), turns(ModConfig.active()));
    }
}
