package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings and chat store: what is saved comes back, a bad file leaves defaults, chats take turns in order. */
class q0075Test {
    Path file;

    @BeforeEach
    void fresh() throws Exception {
        TestGame.boot();
        file = TestGame.dir.resolve("config/thatai-settings.json");
        Files.deleteIfExists(file);
        q0075.data = new q0075.Data();
    }

    static List<String> turns(q0075.Chat chat) { return chat.turns.stream().map(t -> t.role + ":" + t.text).toList(); }

    @Test
    void settingsAndChatsSurviveSaveAndLoad() {
        q0075.data.musicEnabled = true;
        q0075.data.uiSize = 1.25f;
        q0075.data.modules.put("xray", true);
        q0075.data.espBlocks.add("minecraft:diamond_ore");
        q0075.append(q0075.active(), "user", "play the music");
        q0075.append(q0075.active(), "assistant", "Music on");
        q0075.data = new q0075.Data();
        q0075.load();
        assertTrue(q0075.data.musicEnabled && q0075.data.modules.get("xray") && q0075.data.espBlocks.contains("minecraft:diamond_ore"));
        assertEquals(1.25f, q0075.data.uiSize);
        assertEquals(List.of("user:play the music", "assistant:Music on"), turns(q0075.active()));
        // With saveChats off the file keeps the settings but no chats.
        q0075.data.saveChats = false;
        q0075.save();
        q0075.data = new q0075.Data();
        q0075.load();
        assertFalse(q0075.data.saveChats);
        assertTrue(q0075.chats().isEmpty());
    }

    @Test
    void brokenFileLoadsDefaults() throws Exception {
        Files.writeString(file, "{\"uiSize\": 1.5, \"mode\": ");
        q0075.load();
        assertEquals(1.0f, q0075.data.uiSize);
        Files.writeString(file, "{\"uiSize\": 1.5}");
        q0075.load();
        // Fields the file lacks keep their defaults.
        assertEquals(1.5f, q0075.data.uiSize);
        assertEquals("paired", q0075.data.mode);
        assertEquals("System default", q0075.data.microphone);
        assertTrue(q0075.data.voiceHud && q0075.data.saveChats && q0075.data.modules.isEmpty());
    }

    @Test
    void turnsGoToTheActiveChatAndNewChatStartsEmpty() {
        q0075.Chat first = q0075.active();
        q0075.append(first, "user", "hi");
        assertSame(first, q0075.active());
        q0075.newChat();
        assertNotSame(first, q0075.active());
        assertTrue(q0075.active().turns.isEmpty());
        assertEquals(2, q0075.chats().size());
        q0075.open(first);
        assertEquals(List.of("user:hi"), turns(q0075.active()));
    }
}
