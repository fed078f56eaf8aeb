/*
 * Wraps one SharedPreferences file: save turns any object into a JSON string under a key, load
 * parses that string back into the class the caller names, and remove drops the key.
 */
package me.obvolix.manager;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

/**
 * Keeps objects in SharedPreferences as JSON written and read by the given Gson.
 */
public class PreferencesManager {
	private final SharedPreferences preferences;
	private final Gson gson;

	public PreferencesManager(SharedPreferences preferences, Gson gson) {
		this.preferences = preferences;
		this.gson = gson;
	}

	public void save(String key, Object value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// load right after save already sees the new JSON.
		preferences.edit().putString(key, gson.toJson(value)).apply();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	@Nullable
	public <T> T load(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		return json == null ? null : gson.fromJson(json, type);
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
