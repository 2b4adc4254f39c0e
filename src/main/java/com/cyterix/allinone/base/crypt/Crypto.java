package com.cyterix.allinone.base.crypt;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC for strings. The result depends only on the two strings given: the AES key is the
 * SHA-256 of the key string and the IV is taken from its MD5, so the same input always gives the
 * same Base64 output on any device (the login compares such outputs, backups carry them).
 * The first argument is the text, the second the key.
 */
public class Crypto {

	private static final String CHARSET = "UTF-8";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String clearText, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		// UTF-8 is used on both sides, so non-ASCII text comes back unchanged after a round trip.
		byte[] encrypted = cipher.doFinal(clearText.getBytes(CHARSET));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String encryptedText, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		// A wrong key mostly ends in a BadPaddingException from doFinal; now and then the padding
		// checks out and wrong text comes back.
		byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
		return new String(decrypted, CHARSET);
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		if (key == null) {
			throw new IllegalArgumentException("No key");
		}
		byte[] keyBytes = key.getBytes(CHARSET);
		// SHA-256 gives 32 bytes, so the cipher is AES-256. MD5 gives 16 bytes, exactly the AES
		// block size that the IV must have.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(keyBytes);
		byte[] iv = MessageDigest.getInstance("MD5").digest(keyBytes);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
