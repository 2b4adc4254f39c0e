package com.cyterix.allinone.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HardWareUtils {
	/**
	 * Check whether the current device OS is higher than the give OS
	 * 
	 * @return true if the current os is greater than required OS
	 */
	public static boolean isCurrentOSGreaterThan(int osNo) {
		// Strictly greater, so passing 8 means API 9 and above.
		return android.os.Build.VERSION.SDK_INT > osNo;
	}

	/**
	 * shows the soft keyboard for the respective edittext view. But, it is not
	 * applicable if the activity softInputMode is
	 * WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
	 * 
	 * @param tv
	 */
	public static void showKeyboard(EditText tv) {
		InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggling keeps the keyboard open until it is explicitly hidden.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		imm.showSoftInput(tv, 0);
		// Focus is requested after the show call so the input connects to this field.
		tv.requestFocus();
	}

	public static void hideKeyBoard(EditText tv) {
		InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Does nothing if the view is not attached, since it then has no window token.
		imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
	}

	/**
	 * Ensure snapshot is not allowed when this particular window is to be
	 * displayed.
	 * 
	 * @param activity
	 */
	public static void disableScreenCapture(Activity activity) {
		// FLAG_SECURE also blocks the window from showing in screenshots and on non-secure
		// displays.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
	}

	public static void enableScreenshot(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
}
