package com.obteria.sdk.impl;

import com.obteria.sdk.present.PayListener;
import com.obteria.sdk.tools.HttpUtils_2;

/**
 * Forwards the pay list response to the listener; failures are not reported.
 */
public class PayListCallback implements HttpUtils_2.HttpSingleListener {

    private PayListener payListener;

    public PayListCallback(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onSuccess(String result) {
        payListener.payListSuccess(result);
    }

    @Override
    public void onFailed(int result) {

    }
}
