package com.obteria.sdk.impl;

import com.obteria.sdk.present.PayListener;
import com.obteria.sdk.tools.HttpUtils_2;

/**
 * Forwards a successful pay response to the listener; failures are not reported.
 */
public class PayCallback implements HttpUtils_2.HttpSingleListener {


    private PayListener payListener;

    public PayCallback(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onSuccess(String result) {
        payListener.paySuccess(result);
    }

    @Override
    public void onFailed(int result) {

    }
}
