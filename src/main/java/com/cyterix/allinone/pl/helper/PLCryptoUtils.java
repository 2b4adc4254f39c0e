/*
 * Converts field values to and from their stored form. Every non-null value passes through
 * StringUtils.url8Encode, and password fields are also encrypted with Crypto under the salt and
 * then encoded again; decoding runs the same steps in reverse order. A null value gives null. The
 * overloads without a salt fetch it from LoginHandler.getSalt.
 */
package com.cyterix.allinone.pl.helper;

import android.content.Context;

import com.cyterix.allinone.base.crypt.Crypto;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.pl.controller.Field_Type;

public class PLCryptoUtils {
	
	/** used to get decrypted values */
	public static String getDecryptedValue (Context mContext, Field_Type fieldType, String value, String salt) {
		String finalValue = null;
		if (value == null) {
			 finalValue = null;
		}
		else {
			finalValue = StringUtils.url8Decode(value);
			if (fieldType == Field_Type.PASSWORD) {
				try {
					// If decrypt throws, finalValue keeps the once-decoded input, which is then
					// decoded a second time and returned.
					finalValue = Crypto.decrypt(finalValue, salt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (finalValue != null) {
					finalValue = StringUtils.url8Decode(finalValue);
				}
			}
		}
		
		return finalValue;
	}
	
	public static String getDecryptedValue (Context mContext, int fieldType, String value) {
		return getDecryptedValue(mContext, Field_Type.getType(fieldType), value, LoginHandler.getSalt(mContext));
	}
	
	/** handle encryption of string values */
	public static String getEncryptedValue (Context mContext, int fieldType, String rawText) {
		
		return getEncryptedValue(mContext, fieldType, rawText, LoginHandler.getSalt(mContext));
	}
	
	public static String getEncryptedValue (Context mContext, int fieldType, String rawText, String salt) {
		String finalValue = null;
		if (rawText == null) {
			 finalValue = null;
		}
		else {
			finalValue = StringUtils.url8Encode(rawText);
			if (fieldType == Field_Type.PASSWORD.getType()) {
				try {
					finalValue = Crypto.encrypt(finalValue, salt);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed encryption yields null, which also skips the second encode.
					finalValue = null;
				}
				if (finalValue != null) {
					finalValue = StringUtils.url8Encode(finalValue);
				}
			}
		}
		
		return finalValue;
	}
}
