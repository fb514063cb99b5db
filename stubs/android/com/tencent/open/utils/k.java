// Plain stand-in for the open-platform utils' JSON helper, not a rebuild: only the member f$1 uses.
package com.tencent.open.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
	/** Parses a JSON object text. */
	public static JSONObject d(String text) throws JSONException {
		if (text == null) throw new JSONException("no body");
		return new JSONObject(text.trim());
	}
}
