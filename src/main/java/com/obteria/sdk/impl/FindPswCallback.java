/*
 * Routes a password-recovery reply to FindAccountListener: the raw success body goes to
 * findPswCallback, which does any parsing.
 */
package com.obteria.sdk.impl;

import com.obteria.sdk.present.FindAccountListener;
import com.obteria.sdk.tools.HttpUtils_2;

public class FindPswCallback implements HttpUtils_2.HttpSingleListener {

    private FindAccountListener findAccountListener;

    public FindPswCallback(FindAccountListener findAccountListener) {
        this.findAccountListener = findAccountListener;
    }

    @Override
    public void onSuccess(String result) {
        // There is no null check, so the listener given to the constructor must be non-null before
        // a success reply arrives.
        findAccountListener.findPswCallback(result);
    }

    @Override
    public void onFailed(int result) {

    }
}
