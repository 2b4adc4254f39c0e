package com.cyterix.allinone.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage for any key, backed by the private preference file "pref.global.storage".
 */
public class GlobalStorage {

	/**
	 * One instance serves the whole app. Each getInstance call gives it the preferences of the
	 * latest caller's context.
	 */
	private static GlobalStorage instance = null;

	private SharedPreferences sharedPreference;

	private GlobalStorage() {

	}

	public static GlobalStorage getInstance(Context mContext) {
		if (instance == null) {
			instance = new GlobalStorage();
		}
		// The context caches its preference files, so fetching it again is cheap and always
		// matches the caller's application.
		instance.sharedPreference = mContext.getSharedPreferences("pref.global.storage", Context.MODE_PRIVATE);
		return instance;
	}

	public String getString(String key, String defValue) {
		return sharedPreference.getString(key, defValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so the value is stored once setString returns;
		// the calling thread waits meanwhile.
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreference.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit blocks the calling thread like setString, and the value is on disk when it
		// returns.
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
