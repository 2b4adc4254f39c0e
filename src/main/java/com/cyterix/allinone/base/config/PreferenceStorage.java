/*
 * Stores app-wide settings as strings in one private shared preferences file, reached through a
 * singleton. Each PreferenceType holds its key, its default value and whether its row is an on/off
 * toggle or a single-click item. On/off settings are stored as the ON and OFF strings, and reads
 * fall back to the type's default when nothing is stored.
 */
package com.cyterix.allinone.base.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {

	public static final String ON = "on";
	public static final String OFF = "off";

	public static final int PREF_VIEW_STYLE_ON_OFF = 1;
	public static final int PREF_VIEW_STYLE_SINGLE_CLICK = 2;

	public enum PreferenceType {
		SHOW_CONTENT_IN_NOTIFICATION("pref.common.showcontent", ON,
				PREF_VIEW_STYLE_ON_OFF), DISPLAY_DIALOG_FOR_NOTIFICATION(
				"pref.common.displaydialog", OFF, PREF_VIEW_STYLE_ON_OFF), CHANGE_PASSWORD(
				null, null, PREF_VIEW_STYLE_SINGLE_CLICK), CHANGE_SECURITY_QUESTION(
				null, null, PREF_VIEW_STYLE_SINGLE_CLICK), SWIPE_TO_DELETE(
				"pref.common.swiptodelete", OFF, PREF_VIEW_STYLE_ON_OFF);

		private String key;
		private String defaultVal;
		/**
		 * Holds PREF_VIEW_STYLE_ON_OFF or PREF_VIEW_STYLE_SINGLE_CLICK for each constant.
		 */
		private int itemViewType;

		private PreferenceType(String key, String defVal, int itemViewType) {
			this.key = key;
			this.defaultVal = defVal;
			this.itemViewType = itemViewType;
		}

		public String getKey() {
			return key;
		}

		public String getDefaultVal() {
			return defaultVal;
		}

		public int getViewType() {
			return this.itemViewType;
		}
	}

	private static PreferenceStorage instance = null;

	private SharedPreferences sharedPreference;

	private PreferenceStorage() {

	}

	public static PreferenceStorage getInstance(Context mContext) {
		if (instance == null) {
			instance = new PreferenceStorage();
			// The preferences handle is taken once from the first Context, and later calls reuse
			// it.
			instance.sharedPreference = mContext.getSharedPreferences(
					"pref.main.storate", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public void setOn(PreferenceType prefType) {
		storeSharedPrefValue(prefType.getKey(), ON);
	}

	public void setOff(PreferenceType prefType) {
		storeSharedPrefValue(prefType.getKey(), OFF);
	}

	public void setOnOff(PreferenceType prefType, boolean isOn) {
		storeSharedPrefValue(prefType.getKey(), isOn ? ON : OFF);
	}

	public void setValue(PreferenceType prefType, String value) {
		storeSharedPrefValue(prefType.getKey(), value);
	}

	public boolean isOn(PreferenceType prefType) {
		String storedValue = getPrefrenceVal(prefType);
		// The match ignores case, so a stored "ON" also counts. Any other value reads as off,
		// including OFF or a custom string written by setValue.
		return storedValue != null && storedValue.equalsIgnoreCase(ON);
	}

	private void storeSharedPrefValue(String key, String val) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(key, val);
		// commit writes before it returns, so a read right after this sees the new value.
		editor.commit();
	}

	public String getPrefrenceVal(PreferenceType prefType) {
		// An unset key returns the type's default; for example SWIPE_TO_DELETE reads OFF until it
		// is set.
		return sharedPreference.getString(prefType.getKey(),
				prefType.getDefaultVal());
	}
}
