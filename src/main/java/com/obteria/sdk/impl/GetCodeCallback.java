/*
 * Delivers a verification-code reply to whichever listener the chosen constructor supplied, so one
 * callback type serves both the FindAccountListener and BindPhoneListener flows.
 */
package com.obteria.sdk.impl;

import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.present.FindAccountListener;
import com.obteria.sdk.tools.HttpUtils_2;

public class GetCodeCallback implements HttpUtils_2.HttpSingleListener {

    private FindAccountListener findAccountListener;
    private BindPhoneListener bindPhoneListener;

    public GetCodeCallback(FindAccountListener findAccountListener) {
        this.findAccountListener = findAccountListener;
    }

    public GetCodeCallback(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    public void onSuccess(String result) {
        // Each constructor sets only one field, so at most one of these checks passes for a given
        // instance. If null was passed to the constructor, neither listener is called.
        if (findAccountListener != null) {
            findAccountListener.getCodeCallback(result);
        }
        if (bindPhoneListener != null) {
            bindPhoneListener.getCodeCallback(result);
        }
    }

    @Override
    public void onFailed(int result) {

    }
}
