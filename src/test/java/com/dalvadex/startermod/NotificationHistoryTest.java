/*
 * Checks the inbox rules in one sequence. Duplicate ids are refused and entries list newest first.
 * Reading and deleting lower the unread count, and deleted ids stay refused even after the inbox
 * is serialized and reloaded.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

/** The local notification inbox (NotificationHistory). */
class NotificationHistoryTest {
    static JsonObject note(String id) { JsonObject n = new JsonObject(); n.addProperty("id", id); return n; }

    static String ids(NotificationHistory inbox) {
        StringBuilder out = new StringBuilder();
        inbox.inbox().forEach(e -> out.append(e.getAsJsonObject().get("id").getAsString()));
        return out.toString();
    }

    @Test
    void inboxRules() {
        NotificationHistory inbox = new NotificationHistory("{}");
        JsonObject a = note("a");
        assertTrue(inbox.add(a) && inbox.add(note("b")));
        assertFalse(inbox.add(note("a")));
        assertFalse(a.has("notificationRead")); // the caller's object is left alone
        // Newest first: b was added after a.
        assertEquals("ba", ids(inbox));
        assertEquals(2, inbox.unread());
        inbox.read(note("a"));
        assertEquals(1, inbox.unread());
        // Deleting b also takes it out of the unread count, and reading it afterwards changes
        // nothing.
        inbox.delete(note("b"));
        inbox.read(note("b"));
        assertFalse(inbox.add(note("b"))); // a deleted id never comes back
        assertEquals("a", ids(inbox));
        assertEquals(0, inbox.unread());
        // The record of deleted ids survives serialization, so the reloaded inbox still refuses b.
        NotificationHistory reloaded = new NotificationHistory(inbox.serialize());
        assertEquals("a", ids(reloaded));
        assertEquals(0, reloaded.unread());
        assertFalse(reloaded.add(note("b")));
    }
}
