/*
 * Keeps notifications in one JSON object keyed by id, where a deleted id stays as a tombstone so
 * it cannot be added again. serialize() writes the whole object, tombstones included, and the
 * constructor reads it back.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Local notification inbox. */
@Environment(EnvType.CLIENT)
public final class NotificationHistory {
	private final JsonObject entries;

	public NotificationHistory(String json) {
		// The input must be a JSON object; any other JSON makes getAsJsonObject throw.
		entries = JsonParser.parseString(json).getAsJsonObject();
	}

	public boolean add(JsonObject notification) {
		String id = notification.get("id").getAsString();
		// A duplicate id, including one already deleted, is rejected and returns false.
		if (entries.has(id))
			return false;
		JsonObject copy = notification.deepCopy();
		copy.addProperty("notificationRead", false);
		entries.add(id, copy);
		return true;
	}

	public static boolean isRead(JsonObject notification) {
		return notification.has("notificationRead") && notification.get("notificationRead").getAsBoolean();
	}

	public void read(JsonObject notification) {
		JsonObject live = entries.getAsJsonObject(notification.get("id").getAsString());
		// Unknown ids and tombstones are left unchanged.
		if (live != null && !live.has("deleted"))
			live.addProperty("notificationRead", true);
	}

	public void delete(JsonObject notification) {
		JsonObject tombstone = new JsonObject();
		tombstone.addProperty("deleted", true);
		entries.add(notification.get("id").getAsString(), tombstone);
	}

	public JsonArray inbox() {
		List<JsonObject> items = new ArrayList<>();
		for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
			JsonObject item = entry.getValue().getAsJsonObject();
			if (!item.has("deleted"))
				items.add(item);
		}
		// Gson's JsonObject keeps insertion order, so reversing lists the newest notifications
		// first.
		Collections.reverse(items);
		JsonArray result = new JsonArray();
		for (JsonObject item : items)
			result.add(item);
		return result;
	}

	public int unread() {
		// Counts visible entries whose read flag is absent or false.
		int count = 0;
		for (JsonElement item : inbox()) {
			if (!isRead(item.getAsJsonObject()))
				count++;
		}
		return count;
	}

	public String serialize() {
		return entries.toString();
	}
}
