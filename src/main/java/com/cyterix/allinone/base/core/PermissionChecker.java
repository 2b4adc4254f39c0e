/*
 * Checks a runtime permission, asks for it if it is missing, and returns whether it is already
 * granted.
 */
package com.cyterix.allinone.base.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

	public static boolean checkPermission(Activity activity, String permission, int requestCode){
		boolean ret = true;
		// Below API 23 permissions are granted at install, so the method returns true without
		// checking.
		if (Build.VERSION.SDK_INT >= 23) {
			int result = ContextCompat.checkSelfPermission(activity,
					permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				// A requestCode of -1 checks without prompting. A prompt's answer arrives later
				// through the activity's callback, so false is returned now either way.
				if (requestCode != -1) {
					launchPermission(activity, permission, requestCode);
				}
				ret=false;
			}
		}
		return ret;
	}
	
	public static void launchPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[] {permission},
				requestCode);
	}
}
