package com.cyterix.allinone.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyterix.allinone.base.config.DisplayConfig;

/**
 * Class to have common methods related to displaying stuffs.
 * 
 * 
 */
public class DisplayUtils {

	/**
	 * To show the Toast message in the screen. 0 - Meaning that the toast will
	 * appear for short period of time 1 - Meaning that the toast will appear
	 * for long period of time
	 * 
	 * @param mContext
	 * @param msg
	 * @param duration
	 */
	private static void showToast(Context mContext, String msg, int duration) {
		// Duration must be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(mContext, msg, duration).show();
	}

	/**
	 * To show the Toast message in the screen . The toast message appears in a
	 * long duration of time. Please consider the method calls to
	 * {@link #showToastShort(Context, String)} method if its a short lived one.
	 * 
	 * @param mContext
	 * @param msg
	 */
	public static void showToast(Context mContext, String msg) {
		showToast(mContext, msg, Toast.LENGTH_LONG);
	}

	public static void showToast(Context mContext, int resID) {
		// Resource IDs are resolved first and then shown for the long duration.
		showToast(mContext, mContext.getString(resID));
	}

	public static void showToastShort(Context mContext, int resID) {
		showToast(mContext, mContext.getString(resID), Toast.LENGTH_SHORT);
	}

	public static void showToastShort(Context mContext, String msg) {
		showToast(mContext, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * To make the screen to fullScreen or exit from fullscreen.
	 * 
	 * @param activity
	 *            see {@link Activity} class
	 * @param goFullScreen
	 *            true to go full screen, false to exit from full screen
	 */
	@SuppressWarnings("deprecation")
	public static void fullScreen(Activity activity, boolean goFullScreen) {
		if (goFullScreen) {
			// Adding FLAG_FULLSCREEN hides the status bar; clearing it brings the bar back.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * this method converts dp unit to equivalent device specific value in
	 * pixels.
	 * 
	 * @param unitDP
	 *            - A value in dp (Device independent pixels) unit . which we
	 *            would like to convert into pixels.
	 * @param mContext
	 *            - Context to get resources and device specific display metrics
	 * @return An int value to represent Pixels equivalent to dp according to
	 *         device
	 */
	public static int convertDpToPixel(Context mContext, float unitDP) {
		// Truncates toward zero rather than rounding, so 1.5dp at density 1.5 gives 2 pixels but
		// 1dp at density 1.5 gives 1.
		float px = unitDP * DisplayConfig.getInstance(mContext).getDisplayDensity();
		return ((int) px);
	}

	/**
	 * this method converts device specific pixels to density independent pixels.
	 * 
	 * @param mContext
	 *            - Context to get resources and device specific display metrics
	 * @param unitPixel
	 *            - A value in px (pixels) unit which we need to convert into
	 *            dp
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelToDP(Context mContext, float unitPixel) {
		// Inverse of convertDpToPixel without truncation; any pixels lost there are not recovered.
		return unitPixel / DisplayConfig.getInstance(mContext).getDisplayDensity();
	}
}
