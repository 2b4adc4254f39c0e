package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * This class creates  list of fonts, and gives the mapping for tye Font to its path.
 * The ENUM holds the mapping for Font and Font path , which can be used to get the list of fonts...
 * <p/>
 */
public class FontFactory {

	/**
	 * Cache of loaded typefaces keyed by lower-cased font name, so each asset is loaded once.
	 */
	private static final HashMap<String, Typeface> mapFonts = new HashMap<String, Typeface>();

	//returns the type face of the corresponding font name passed
	public static Typeface getFont(final Context mContext, final String fontName) {

		// A null fontName throws here; setFont replaces null with the default first.
		final String key = fontName.toLowerCase();
		Typeface tf = mapFonts.get(key);
		if (tf == null) {
			final String fontPath = FONT_DETAILS.getFontPath(key);
			tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
			mapFonts.put(key, tf);
		}
		return tf;
	}

	//sets the type Font to the Text View Element..
	public static void setFont(final Context mContext, final TextView tv, String fontName) {

		fontName = fontName == null ? FONT_DETAILS.ROBOTO_REGULAR.getFontName() : fontName;
		tv.setTypeface(getFont(mContext, fontName));
	}

	//holds the details of the map..
	public static enum FONT_DETAILS {

		ROBOTO_REGULAR("roboto_regular", "fonts/Roboto-Regular.ttf"),
		ROBOTO_LIGHT("roboto_light", "fonts/Roboto-Light.ttf"),
		ROBOTO_THING("roboto_thin", "fonts/Roboto-Thin.ttf"),
		ROBOTO_MEDIUM("roboto_medium", "fonts/Roboto-Medium.ttf"),
		ROBOTO_BOLD("roboto_bold", "fonts/Roboto-Bold.ttf");

		private String fontName;
		private String fontPath;

		private FONT_DETAILS(final String fontName, final String fontPath) {
			this.fontName = fontName;
			this.fontPath = fontPath;
		}

		public String getFontName() {
			return fontName;
		}

		public String getFontPath() {
			return fontPath;
		}

		public static String getFontPath(final String fontName) {

			for (FONT_DETAILS elem : FONT_DETAILS.values()) {
				if (elem.getFontName().equalsIgnoreCase(fontName))
					return elem.getFontPath();
			}
			// Unknown names fall back to Roboto Regular, so createFromAsset always gets a known
			// path.
			return ROBOTO_REGULAR.fontPath;
		}
	}
}
