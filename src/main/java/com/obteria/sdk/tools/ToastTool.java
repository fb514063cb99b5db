/*
 * Shows a toast, mapping a millisecond hint onto the two Android durations; exactly 2000 still
 * gives the short one.
 */
package com.obteria.sdk.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

	/** ms 大于 2000 时为长提示，否则为短提示 */
	public static void showToast(Context context, String msg, int ms) {
		Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
