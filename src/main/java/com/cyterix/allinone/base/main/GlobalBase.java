/*
 * Lazily created singleton that reads the localized AM and PM strings from resources on the first
 * getInstance call. Later calls ignore their Context, so the strings stay in the language active
 * when the instance was first made.
 */
package com.cyterix.allinone.base.main;

import android.content.Context;

import com.cyterix.allinonebase.R;

public class GlobalBase {
	private static GlobalBase instance;
	private String pm, am;

	private GlobalBase() {
	}

	public static GlobalBase getInstance(Context mContext) {
		if (instance == null) {
			instance = new GlobalBase();
			instance.init(mContext);
		}
		return instance;
	}

	private String getString(Context mContext, int res) {
		return mContext.getResources().getString(res);
	}

	private void init(Context mContext) {
		am = getString(mContext, R.string.date_string_am);
		pm = getString(mContext, R.string.date_string_pm);
	}

	public String getStringAM() {
		return am;
	}

	public String getStringPM() {
		return pm;
	}

}
