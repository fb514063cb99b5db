/*
 * AES in CBC mode with PKCS5 padding; encrypt and decrypt each build a fresh Cipher, so no cipher
 * state is shared between calls.
 */
package com.obteria.sdk.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, key and iv as UTF-8 bytes of 16 characters, Base64 without line breaks.
 */
public class AESCrypt {

	private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// AES takes 16, 24 or 32 key bytes and CBC needs a 16-byte iv, so other lengths make init
		// throw; a non-ASCII character counts as several UTF-8 bytes.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	public static String encrypt(String plainText, String key, String iv) throws GeneralSecurityException {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key, String iv) throws GeneralSecurityException {
		// DEFAULT decoding also accepts line-wrapped input; a wrong key or iv normally fails the
		// padding check and throws.
		byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(out, StandardCharsets.UTF_8);
	}
}
