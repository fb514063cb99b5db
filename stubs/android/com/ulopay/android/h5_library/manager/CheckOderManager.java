// Plain stand-in for the Ulopay H5 billing SDK's order check, not a rebuild: answers the order's pay state.
package com.ulopay.android.h5_library.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CheckOderManager {
	private static boolean paid;

	public interface QueryPayListener {
		void getPayState(String payState);
	}

	/** Answers "SUCCESS" when the order was paid, "NOTPAY" otherwise, on the main thread. */
	public void checkState(Activity activity, String url, String prepayId, final QueryPayListener listener) {
		final String state = paid && prepayId != null && !prepayId.isEmpty() ? "SUCCESS" : "NOTPAY";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.getPayState(state);
			}
		});
	}

	/** Tests only: orders checked from now on count as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
