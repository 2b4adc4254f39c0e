/*
 * Gathers store, package, version and device facts into a singleton and formats them as a text
 * report. The first getInstance call runs init, which reads the store type from string resources,
 * the package name and version from the package manager, and the density from DisplayConfig. Later
 * calls return the same object and do not use their Context.
 */
package com.cyterix.allinone.base.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.cyterix.allinonebase.R;

/**
 * Holds app related info such as the store type (google play or kindle),
 * package name and version, and hardware info such as the device model and
 * pixel density.
 */
public class AppAndHardWareInfo {

	private String appStoreType = null;
	private String packageName = null;
	private String appVersionName = null;
	/**
	 * Stays -1 if the package lookup in init fails.
	 */
	private int appVersionCode = -1;

	private float displayDensity;

	private static AppAndHardWareInfo instance = null;
	private boolean isKindle = false;
	private boolean isPlay = false;

	// make it singleton
	private AppAndHardWareInfo() {

	}

	public static AppAndHardWareInfo getInstance(Context mContext) {
		if (instance == null) {
			instance = new AppAndHardWareInfo();
			// init runs only on this first call, so every getter reads values taken from the first
			// Context.
			instance.init(mContext);
		}
		return instance;
	}

	private void init(Context mContext) {
		Resources res = mContext.getResources();

		appStoreType = res.getString(R.string.app_store_type);
		// Both flags compare against resource strings, so a store type that matches neither leaves
		// both false.
		isKindle = appStoreType.equals(res
				.getString(R.string.app_store_kindle));
		isPlay = appStoreType.equals(res.getString(R.string.app_store_play));

		packageName = mContext.getPackageName();
		// Creates the DisplayConfig singleton with this same Context if it does not exist yet.
		displayDensity = DisplayConfig.getInstance(mContext)
				.getDisplayDensity();
		// initialize app version name and app version code
		PackageInfo pInfo;
		try {
			// Reads the package name stored a few lines above, so that assignment must come first.
			pInfo = mContext.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersionName = pInfo.versionName;
			appVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version name stays null, and getDeviceInfo then leaves out both
			// version lines.
			e.printStackTrace();
		}
	}

	public String getAppStoreType() {
		return appStoreType;
	}

	public boolean isGooglePlay() {
		return isPlay;
	}

	public boolean isKindle() {
		return isKindle;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Builds a newline-separated key:value report that starts with "store:" and the store type,
	 * then manufacturer, model, density as a float such as 2.0, OS release and SDK level.
	 */
	public String getDeviceInfo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("store:").append(getAppStoreType());
		buffer.append("\nmanufacturer:").append(Build.MANUFACTURER);
		buffer.append("\nmodel:").append(Build.MODEL);
		buffer.append("\ndisplayDensity:").append(displayDensity);
		buffer.append("\nos_version:").append(Build.VERSION.RELEASE);
		buffer.append("\nsdk:").append(Build.VERSION.SDK_INT);
		if (appVersionName != null) {
			buffer.append("\napp_version_code:").append(appVersionCode);
			buffer.append("\napp_version_name:").append(appVersionName);
		}
		return buffer.toString();

	}

}
