// Stand-in for Google Play services (not served here): hands out an access token for a Google
// account on the device (AccountManager, type "com.google"). Tokens are kept per account and
// scope until invalidated, as Play services caches them; the Drive stand-in server accepts any.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final Map<String, String> tokens = new HashMap<String, String>();

	private GoogleAuthUtil() {
	}

	/**
	 * Like Play services, this refuses the main thread and an empty account or scope, and fails
	 * with "BadUsername" for an account that is not on the device.
	 */
	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		if (TextUtils.isEmpty(accountName)) {
			throw new IllegalArgumentException("Account name cannot be null or empty");
		}
		if (TextUtils.isEmpty(scope)) {
			throw new IllegalArgumentException("Scope cannot be null or empty");
		}
		if (!hasAccount(context, accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		String key = accountName + " " + scope;
		synchronized (tokens) {
			String token = tokens.get(key);
			if (token == null) {
				token = "ya29." + UUID.randomUUID().toString().replace("-", "");
				tokens.put(key, token);
			}
			return token;
		}
	}

	public static void invalidateToken(Context context, String token) {
		synchronized (tokens) {
			Iterator<String> values = tokens.values().iterator();
			while (values.hasNext()) {
				if (values.next().equals(token)) {
					values.remove();
				}
			}
		}
	}

	private static boolean hasAccount(Context context, String accountName) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		for (Account account : accounts) {
			if (account.name.equals(accountName)) {
				return true;
			}
		}
		return false;
	}
}
