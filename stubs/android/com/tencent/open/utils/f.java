// Plain stand-in for the owner class of the open-platform utils' policy fetch (its thread is the committed f$1), not a rebuild: only the members f$1 uses.
package com.tencent.open.utils;

import android.content.Context;

import org.json.JSONObject;

public class f {
	Context c;
	/** Non-zero while a policy fetch is running. */
	int g;
	/** The policy configuration last fetched. */
	JSONObject config;

	f(Context context) {
		this.c = context;
	}

	static void access$2600(f owner, JSONObject conf) {
		owner.config = conf;
	}
}
