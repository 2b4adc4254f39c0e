// Stand-in for Google Play services (not served here): GoogleAccountCredential catches this type
// and GooglePlayServicesAvailabilityIOException reads its status code. Nothing here throws it,
// since the stand-in treats Play services as available.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
