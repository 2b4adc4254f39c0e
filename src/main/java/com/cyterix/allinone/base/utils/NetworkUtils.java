package com.cyterix.allinone.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyterix.allinonebase.R;

public class NetworkUtils {
	/**
	 * 
	 * @param context
	 * @return true if the network is active and eventually connected. Its not
	 *         necessary that the connection is available.
	 */
	public static boolean isConnected(Context context) {
		boolean connected = false;
		// A null context yields false instead of throwing.
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A null active network means no network is up.
			if ((networkInfo != null) && networkInfo.isConnected()) {
				connected = true;
			}
		}
		return connected;
	}

	public static boolean isConnected(Context context, boolean showDialog) {
		boolean isConnected = isConnected(context);
		if (!isConnected && showDialog) {
			// The toast is built from context, so a null context with showDialog true will throw
			// here.
			DisplayUtils.showToast(context, context.getResources().getString(
					R.string.no_internet));
		}
		return isConnected;

	}
}
