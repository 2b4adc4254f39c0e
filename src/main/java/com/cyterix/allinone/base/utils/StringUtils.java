package com.cyterix.allinone.base.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class StringUtils {

	public static String convertStreamToString(InputStream is) {
		// Uses the platform default charset; every line, including the last, ends with "\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Method used to get the string stored inside the supplied res resource ID
	 * with string format to replace the params
	 * 
	 * @param mContext
	 * @param resourceID
	 * @param arg
	 * @return
	 */
	public static String getFormattedString(Context mContext, int resourceID, String arg) {
		return getFormattedString(mContext.getString(resourceID), arg);
	}

	public static String getFormattedString(String message, String arg) {
		return getFormattedString(message, new String[] { arg });
	}

	/**
	 * Please use this method only if you want to replace more than one argument
	 * in your strings.xml. Example,
	 * getFormattedString(context#,string.#,arg1,arg2,arg3)
	 * 
	 * @param mContext
	 * @param resourceID
	 *            Resource id of the string to which the arguments to format to
	 *            be passed.
	 * @param args
	 * @return The resultant string which would contain the arguments replaced.
	 * 
	 * */
	public static String getFormattedString(Context mContext, int resourceID, String[] args) {
		return getFormattedString(mContext.getString(resourceID), args);
	}

	public static String getFormattedString(String message, String[] args) {
		String ret = message;
		if (null != args) {
			try {
				StringBuffer buf = new StringBuffer(100);
				int oldCbIndex = 0;
				int cbIndex = message.indexOf('{');
				while (cbIndex != -1) {
					buf.append(message.substring(oldCbIndex, cbIndex));
					try {
						// Only a single digit is read after '{', so "{10}" is treated as index 1
						// and the placeholder is assumed to be three characters long.
						int i = Integer.parseInt(message.substring(cbIndex + 1, cbIndex + 2));
						buf.append((args[i]));
					} catch (IndexOutOfBoundsException indexOfE) {
						// Any replacements not found must be default values
						buf.append(message.substring(cbIndex, Math.min(cbIndex + 3, message.length())));
					} catch (NumberFormatException numE) {
						numE.printStackTrace();
					}

					// Skips the three characters of the "{n}" placeholder.
					oldCbIndex = cbIndex + 3;
					cbIndex = message.indexOf('{', cbIndex + 1);
				}
				buf.append(message.substring(Math.min(oldCbIndex, message.length()), message.length()));
				ret = buf.toString();
			} catch (Exception e) {

			}
		}
		return ret;
	}

	public static String url8Encode(String textToEncode) {
		String encoded = "";
		try {
			// Null input gives an empty string; spaces encode as "+".
			encoded = textToEncode == null ? "" : URLEncoder.encode(textToEncode, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	public static String url8Decode(String textToDecode) {
		String decoded = "";
		try {
			decoded = textToDecode == null ? "" : URLDecoder.decode(textToDecode, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}

	public static String format(String format, Object... args) {
		// Locale.US keeps digits and separators fixed, unlike formatLocale, which uses the device
		// locale.
		return String.format(Locale.US, format, args);
	}

	public static String formatLocale(String format, Object... args) {
		return String.format(format, args);
	}
}
