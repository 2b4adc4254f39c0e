/*
 * Defines the selectable color themes and saves the chosen one by id in private shared
 * preferences. Each enum constant keeps a six-digit hex color and turns it into an int with
 * Color.parseColor, with or without an alpha prefix. getAppTheme reads the stored id and maps it
 * back through getTheme, and setSelectedTheme writes it.
 */
package com.cyterix.allinone.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class AppTheme {

	public enum THEME_CONFIG {
		REGINA(1, "ff0000", "Regina"), GRENSHI(2, "00ff00", "Grensi"), BLISHA(3,
				"0000ff", "Blisha"), WHISHY(4, "ffffff", "Whishy"), BROPHA(5,
				"A52A2A",
				"Bropha"), CYANDI(6, "3edfee", "Cyandi"), GOLSH(7, "FFD700", "Golsh"), MEGGI(8, "fc5ad4", "Meggi"), VIODA(
				9, "EE82EE", "Vioda"), PINSHY(10, "FFC0CB", "Pinshy"), LIMALS(
				11, "32CD32", "Limals"), YELDII(12, "fbe000", "Yeldii");

		private String color;
		private int id;
		private String name;

		THEME_CONFIG(int id, String color, String name) {
			this.color = color;
			this.id = id;
			this.name = name;
		}

		public int getColor() {
			return Color.parseColor("#" + color);
		}

		/**
		 * Puts OPACITY in front of the six-digit color, so parseColor reads it as the alpha of an
		 * #AARRGGBB string.
		 */
		public int getColorWithOpacity() {
			return Color.parseColor("#" + OPACITY + color);
		}

		public int getColorWithHalfOpacity() {
			return Color.parseColor("#" + OPACITY_HALF + color);
		}

		/**
		 * The opacity may be given with or without a leading '#'; for example both "#4c" and "4c"
		 * give "#4c" followed by the color.
		 */
		public int getColorWithOpacity(String opacity) {
			String prefix = "#";
			if (opacity.startsWith("#")) {
				prefix = "";
			}
			return Color.parseColor(prefix + opacity + color);
		}

		public int getID() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Scans values() in order; an id with no match, such as 0 or 13, gives YELDII.
		 */
		public static THEME_CONFIG getTheme(int id) {
			for (THEME_CONFIG t : THEME_CONFIG.values()) {
				if (t.getID() == id) {
					return t;
				}
			}
			return THEME_CONFIG.YELDII; // default
		}

	}

	private static final String THEME_PREF = "com.cyterix.app.main.theme";
	private static final String OPACITY = "4c";
	private static final String OPACITY_HALF = "8d";

	public static THEME_CONFIG getAppTheme(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				THEME_PREF, Context.MODE_PRIVATE);
		int selectedTheme = sharedPreferences.getInt("appTheme", 8);// default
																	// purple
		return THEME_CONFIG
				.getTheme(selectedTheme);
	}

	public static void setSelectedTheme(Context mContext, THEME_CONFIG theme) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				THEME_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("appTheme", theme.getID());
		// commit writes to disk before it returns, so the new id is stored once this method ends.
		editor.commit();
	}
}
