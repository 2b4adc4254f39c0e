// Stand-in for Google Play services (not served here): the base of the sign-in errors that
// GoogleAccountCredential catches and wraps.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
