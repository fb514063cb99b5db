/*
 * Wraps text in a signed, Base64-encoded JSON envelope and unwraps it again, using a key derived
 * from the stored or configured app key. encrypt ciphers the text with AESCrypt under a fresh
 * random IV, signs IV plus ciphertext plus key with Tool.Md5, and serializes the three into an
 * EncryptObj. decrypt reverses these steps and checks the signature before deciphering. Both sides
 * must derive the same key, because getKey feeds both the cipher and the signature.
 */
package com.obteria.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obteria.sdk.bean.EncryptObj;

import java.security.SecureRandom;

public class AESHelper {

	/**
	 * 向量字符数, 16个
	 */
	private final static int IV_SIZE = 16;

	/**
	 * 加密
	 *
	 * @param plainText 加密原文
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String plainText, Context mContext,
			SharedPreferences sharedPreferences) throws Exception {
		// A new IV on each call makes equal plaintexts give different ciphertexts; the IV travels
		// inside the envelope so decrypt can reuse it.
		String iv = getIV();
		String ciphers = AESCrypt.encrypt(plainText,
				getKey(mContext, sharedPreferences), iv);
		// The key is part of the signature input but is never put in the envelope, so a signature
		// matches only when the reader derives the same key.
		String sign = Tool.Md5(iv + ciphers
				+ getKey(mContext, sharedPreferences));
		EncryptObj obj = new EncryptObj(ciphers, iv, sign);
		// With HTML escaping off, Gson writes characters such as '=' and '<' as they are instead
		// of as Unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// Base64.DEFAULT inserts line breaks into long output; Base64.decode accepts them, so
		// decrypt can read what encrypt produces.
		return getBaseEncode(gson.toJson(obj).getBytes());
	}

	/**
	 * 解密
	 *
	 * @param cipherText 解密文
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String cipherText, Context mContext,
			SharedPreferences sharedPreferences) throws Exception {
		Gson gson = new Gson();
		String json = new String(getBaseDecode(cipherText));
		EncryptObj encryObj = gson.fromJson(json, EncryptObj.class);
		// The signature is checked before decryption, so an altered envelope, or one made under
		// another key, throws here and never reaches AESCrypt.
		if (!isValidSign(encryObj, mContext, sharedPreferences)) {
			throw new Exception("isvalid sign");
		}
		String plaintext = AESCrypt.decrypt(encryObj.getValue(), getKey(mContext, sharedPreferences),
				encryObj.getIv());
		return plaintext;
	}

	/**
	 * 随机向量
	 *
	 * @return
	 */
	private static String getIV() {
		// Each of the IV_SIZE characters is drawn uniformly from these 36 lowercase letters and
		// digits.
		String base = "abcdefghijklmnopqrstuvwxyz" + "0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < IV_SIZE; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	// 密钥取 appKey 的 MD5 前16位
	private static String getKey(Context mContext,
			SharedPreferences sharedPreferences) {
		// The 'app_key' preference is preferred, with the 'appKey' config value as fallback, and
		// the Md5 result is cut to its first 16 characters. Java evaluates the fallback call even
		// when the preference exists.
		return Tool.Md5(
				sharedPreferences.getString("app_key",
						Tool.getConfigKey(mContext, "appKey"))).substring(0, 16);
	}

	/**
	 * base64转码加密
	 *
	 * @param bytes
	 * @return
	 */
	private static String getBaseEncode(byte[] bytes) {

		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private static byte[] getBaseDecode(String string) {
		return Base64.decode(string, Base64.DEFAULT);
	}

	private static Boolean isValidSign(EncryptObj encryptObj,
			Context mContext, SharedPreferences sharedPreferences) {
		String sign = Tool.Md5(encryptObj.getIv() + encryptObj.getValue()
				+ getKey(mContext, sharedPreferences));
		return sign.equals(encryptObj.getSign());
	}
}
