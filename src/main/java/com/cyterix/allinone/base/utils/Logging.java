package com.cyterix.allinone.base.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; a null message is logged as "null" instead of throwing.
 */
public class Logging {

	public static void d(String tag, String msg) {
		// Over a String argument, String.valueOf takes the Object overload, so a null msg becomes
		// "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
