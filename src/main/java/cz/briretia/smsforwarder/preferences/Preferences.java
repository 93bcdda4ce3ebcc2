package cz.briretia.smsforwarder.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;

import cz.briretia.smsforwarder.c.GsonHelper;

/**
 * Utility class for easy saving/loading of preferences (Settings).
 */
public class Preferences {

	private Preferences() {
		// Do not instantiate - utility methods only
	}

	/**
	 * Save a settings object (to the default shared preferences)
	 */
	public static <T> void save(Context context, T settings) {
		// Key is the runtime class name: a subclass instance lands under its own name, not under
		// the type load(Class) later asks for.
		save(context, settings.getClass().getName(), settings);
	}

	/**
	 * Load a settings object (from the default shared preferences)
	 * 
	 * @param defaultValue
	 *            value returned if the preferences cannot be loaded (is null or
	 *            broken)
	 */
	public static <T> T load(Context context, Class<T> type, T defaultValue) {
		return load(context, type.getName(), type, defaultValue);
	}

	/**
	 * Save a settings object (to the default shared preferences)
	 */
	public static <T> void save(Context context, String key, T settings) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so the value is stored before save returns.
		defaultSharedPreferences.edit()
				.putString(key, GsonHelper.createGson().toJson(settings)).commit();
	}

	/**
	 * Removes a preference
	 */
	public static <T> void remove(Context context, Class<T> type) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Same key as save(Context, T) uses when the runtime class equals type.
		defaultSharedPreferences.edit().remove(type.getName()).commit();
	}

	/**
	 * Removes a preference
	 */
	public static void remove(Context context, String key) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().remove(key).commit();
	}

	/**
	 * Load a settings object (from the default shared preferences)
	 * 
	 * @param defaultValue
	 *            value returned if the preferences cannot be loaded (is null or
	 *            broken)
	 */
	public static <T> T load(Context context, String key, Class<T> type,
			T defaultValue) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String json = defaultSharedPreferences.getString(key, null);
		// A key that was never saved yields defaultValue.
		if (json == null)
			return defaultValue;

		try {
			// Only malformed JSON falls back to defaultValue; other exceptions reach the caller.
			return GsonHelper.createGson().fromJson(json, type);
		} catch (JsonSyntaxException jse) {
			return defaultValue;
		}
	}
}
