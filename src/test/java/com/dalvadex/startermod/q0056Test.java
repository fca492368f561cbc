package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

/** The local notification inbox (q0056, NotificationHistory). */
class q0056Test {
    static JsonObject note(String id) { JsonObject n = new JsonObject(); n.addProperty("id", id); return n; }

    static String ids(q0056 inbox) {
        StringBuilder out = new StringBuilder();
        inbox.inbox().forEach(e -> out.append(e.getAsJsonObject().get("id").getAsString()));
        return out.toString();
    }

    @Test
    void inboxRules() {
        q0056 inbox = new q0056("{}");
        JsonObject a = note("a");
        assertTrue(inbox.add(a) && inbox.add(note("b")));
        assertFalse(inbox.add(note("a")));
        assertFalse(a.has("notificationRead")); // the caller's object is left alone
        assertEquals("ba", ids(inbox));
        assertEquals(2, inbox.unread());
        inbox.read(note("a"));
        assertEquals(1, inbox.unread());
        inbox.delete(note("b"));
        inbox.read(note("b"));
        assertFalse(inbox.add(note("b"))); // a deleted id never comes back
        assertEquals("a", ids(inbox));
        assertEquals(0, inbox.unread());
        q0056 reloaded = new q0056(inbox.serialize());
        assertEquals("a", ids(reloaded));
        assertEquals(0, reloaded.unread());
        assertFalse(reloaded.add(note("b")));
    }
}
