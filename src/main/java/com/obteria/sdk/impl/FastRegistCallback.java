/*
 * Forwards a fast-registration reply to a RegistListener. On success the raw body goes to
 * fastRegistCallback; on failure registFail is called and the int failure code is not passed on.
 */
package com.obteria.sdk.impl;

import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.HttpUtils_2;

public class FastRegistCallback implements HttpUtils_2.HttpSingleListener {

    private RegistListener registListener;

    public FastRegistCallback(RegistListener registListener) {
        this.registListener = registListener;
    }

    @Override
    public void onSuccess(String result) {
        registListener.fastRegistCallback(result);
    }

    @Override
    public void onFailed(int result) {
        registListener.registFail();
    }
}
