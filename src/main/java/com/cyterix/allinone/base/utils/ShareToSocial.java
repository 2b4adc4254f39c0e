package com.cyterix.allinone.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShareToSocial {

	/**
	 * Opens the system chooser to share plain text; the title is used as subject and chooser title.
	 */
	public static void Share(Context mContext, String title, String text) {
		// ACTION_SEND with a "text/plain" type lists only apps that accept plain text.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		// The chooser asks every time, even when the user has set a default sharing app.
		Intent chooser = Intent.createChooser(shareIntent, title);
		// Starting from a non-activity context needs a new task.
		if (!(mContext instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Throws if no app can take the share.
		mContext.startActivity(chooser);
	}
}
