package com.cyterix.allinone.base.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Adds home screen shortcuts that open one of the app's activities.
 */
public class ShortcutHandler {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Asks the launcher to put a home screen shortcut to the given activity: pinned through
	 * ShortcutManager from Android 8.0, whose launchers ignore the install-shortcut broadcast that
	 * older versions get.
	 */
	public static void addShortcut(Context mContext, Class<?> targetClass, int iconRes, String label) {
		Intent shortcutIntent = new Intent(mContext.getApplicationContext(), targetClass);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// The launcher starts the shortcut outside any task of the app, so NEW_TASK is needed.
		// CLEAR_TOP brings back an instance already in the task instead of stacking a new one.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The target's class name is the id, so one screen gets one shortcut.
			ShortcutInfo shortcut = new ShortcutInfo.Builder(mContext, targetClass.getName())
					.setShortLabel(label)
					.setIcon(Icon.createWithResource(mContext, iconRes))
					.setIntent(shortcutIntent)
					.build();
			// The callback is null, so the app is not told whether the user accepted the pin.
			mContext.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
			return;
		}

		Intent addIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(mContext, iconRes));
		// Launchers that honour it will not add a second icon for the same shortcut.
		addIntent.putExtra("duplicate", false);
		mContext.sendBroadcast(addIntent);
	}
}
