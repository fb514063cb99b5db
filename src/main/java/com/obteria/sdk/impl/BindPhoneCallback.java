/*
 * Adapts an HTTP reply to BindPhoneListener: a successful response body is passed unchanged to
 * bindPhoneSuccess. The listener given to the constructor is the only one ever called.
 */
package com.obteria.sdk.impl;

import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.tools.HttpUtils_2;

public class BindPhoneCallback implements HttpUtils_2.HttpSingleListener {
    private BindPhoneListener bindPhoneListener;

    public BindPhoneCallback(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    public void onSuccess(String result) {
        bindPhoneListener.bindPhoneSuccess(result);
    }

    @Override
    public void onFailed(int result) {

    }
}
