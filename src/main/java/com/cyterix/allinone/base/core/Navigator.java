/*
 * Static helpers that build and launch intents. In-app screens are found by class name through
 * reflection and started with group id, item id and title extras. External targets (store page,
 * social page, browser, mail chooser) are opened with ACTION_VIEW or ACTION_SENDTO. Store links
 * are built or opened only when AppAndHardWareInfo reports a Google Play build.
 */
package com.cyterix.allinone.base.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyterix.allinone.base.config.AppAndHardWareInfo;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinonebase.R;

import java.util.Locale;

public class Navigator {

	// extra constants for pass values to activities
	public static final String EXTRA_GROUP_ID = "cl.extra.groupid";
	public static final String EXTRA_ITEM_ID = "com.cyterix.allinone.item.itemid";
	public static final String EXTRA_TITLE = "cl.extra.title";

	/**
	 * Returns the google play store URL of this app, or null if this is not
	 * a google play build
	 */
	public static String getMarketUrl(Context mContext) {
		String marketUrl = null;
		AppAndHardWareInfo info = AppAndHardWareInfo.getInstance(mContext);
		if (info.isGooglePlay()) {
			marketUrl = "http://play.google.com/store/apps/details?id="
					+ info.getPackageName();
		}
		return marketUrl;
	}

	public static void launchFacebookIntent(Context mContext) {
		// The page id from resources is added to either the app scheme or the web address.
		String relativePath = mContext.getResources().getString(
				R.string.facebook_page_id);
		try {
			Intent intent;
			// getPackageInfo throws NameNotFoundException when the Facebook app is not installed.
			if (mContext.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0).applicationInfo.enabled) {
				// The app link is chosen only when the package is found and enabled; if the app is
				// installed but disabled, the web address is used.
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("fb://profile/" + relativePath));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.facebook.com/" + relativePath));
			}
			// Any exception in this block, including one thrown by the start itself, goes to the
			// browser helper.
			mContext.startActivity(intent);
		} catch (Exception e) {
			// Without the Facebook app the page opens in the browser.
			launchBrowserIntent(mContext, "https://www.facebook.com/" + relativePath);
		}
	}

	public static void OpenNotes(Context mContext, String groupID,
			String itemID) {
		// The class name comes from IntentNames, so the target activity is found through
		// reflection when this runs.
		Intent intent = getIntentFromClassName(mContext,
				IntentNames.NOTE_PAD.getClassName());
		intent.putExtra(EXTRA_GROUP_ID, groupID);
		intent.putExtra(EXTRA_ITEM_ID, itemID);
		mContext.startActivity(intent);
	}

	public static void OpenCheckList(Context mContext, String groupID,
			String itemID, String title) {
		Intent intent = getIntentFromClassName(mContext,
				IntentNames.CHECKLIST.getClassName());
		intent.putExtra(EXTRA_GROUP_ID, groupID);
		intent.putExtra(EXTRA_ITEM_ID, itemID);
		// Checklist screens also receive a title extra, while notes screens receive only the two
		// ids.
		intent.putExtra(EXTRA_TITLE, title);
		mContext.startActivity(intent);
	}

	public static Intent getIntentFromClassName(Context mContext,
			String className) {
		Class<?> currClass = getClassFromName(className);
		// Returns null when getClassFromName could not load the class.
		return currClass == null ? null : new Intent(mContext, currClass);
	}

	public static void startActivity(Context mContext, String className) {
		Intent i = new Intent(mContext, getClassFromName(className));
		// Unlike OpenNotes, this launch goes through SecureBaseActivity rather than
		// Context.startActivity.
		SecureBaseActivity.startActivity(mContext, i);
	}

	public static void startActivityForResult(Activity activity, Intent intent,
			int requestCode) {
		SecureBaseActivity.startActivityForResult(activity, intent, requestCode);
	}

	/**
	 * Responsible for showing the market intent
	 * 
	 * @param appPackangeNameToShow
	 */
	public static void launchMarket(Context mContext,
			String appPackangeNameToShow) {
		if (AppAndHardWareInfo.getInstance(mContext).isGooglePlay()) {
			try {
				// Tries the store app's market scheme first. If no activity handles it, the web
				// store page opens instead; non-Play builds do nothing.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ appPackangeNameToShow)));
			} catch (ActivityNotFoundException e) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ appPackangeNameToShow)));
			}
		}
	}

	/**
	 * Opens the given URL in the external browser. If the URL does not start
	 * with http, it adds it.
	 * 
	 * @param url
	 */
	public static void launchBrowserIntent(Context mContext, String url) {
		if (url != null) {
			if (!url.toLowerCase(Locale.US).startsWith("http")) {
				url = "http://" + url;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			mContext.startActivity(i);
		}
	}

	public static void launchMailIntent(Context mContext, String title,
			String subject, String body, String receipient) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// The mailto URI carries the recipient, so only mail apps match ACTION_SENDTO, and the
		// chooser shows title as its heading.
		Uri mailUri = Uri.fromParts("mailto", receipient, null);
		emailIntent.setData(mailUri);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		mContext.startActivity(Intent.createChooser(emailIntent, title));
	}

	public static Class<?> getClassFromName(String className) {
		Class c;
		try {
			// Needs the fully qualified name; if the class is missing, the stack trace is logged
			// and null is returned instead of an exception.
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}
}
