/*
 * Computes MD5 request signatures, checks response signatures and offers a hex SHA digest helper.
 * getSign hashes a body three times with the app key mixed in. checkMd5 rebuilds a key=value
 * string from a JSON object and compares its MD5 with that object's sign field.
 */
package com.obteria.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionDesTool {
	public static final String PASSWORD_KEY = "YOUR_SIGN_KEY";

	/**
	 * Returns md5(md5(md5(body) + key)). The stored app_key takes precedence and the configured
	 * appKey is only its default, but Java still evaluates that fallback lookup on every call.
	 */
	public static String getSign(Context mContext, String body,
			SharedPreferences sharedPreferences) {
		String md5_1 = Tool.Md5(body);
		LogUtils.i(35, "md5_1="+md5_1);
		String md5_2 = Tool.Md5(md5_1+ sharedPreferences.getString("app_key", Tool.getConfigKey(
				mContext, "appKey")));
		LogUtils.i(35, "md5_2="+md5_2);
		String md5_3 = Tool.Md5(md5_2);
		LogUtils.i(35, "md5_3="+md5_3);
		return md5_3;
	}

	public static String SHA(String decript) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("SHA");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF stops negative bytes from sign-extending. Byte 10 yields a,
				// which is padded to 0a, so each byte gives exactly two hex digits.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
     * MD5校验param
     */
    public static boolean checkMd5(JSONObject json) {

        String beforMes = "";
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            if (key.equals("sign")) {
            	continue;
            }
            try {
                beforMes += "&" + key + "=" + json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

        }
        // 拼接KEY
        try {
        	// Strips the leading ampersand, so {a:1, b:2, sign:s} hashes a=1&b=2&PASSWORD_KEY in
        	// the order keys() returned them. Without a sign field, getString throws and the
        	// method returns false.
        	beforMes = beforMes.substring(1, beforMes.length());
            beforMes += "&" + PASSWORD_KEY;
			return Tool.Md5(beforMes).equals(json.getString("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
    }

}
