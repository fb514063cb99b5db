package com.tencent.tmgp.qcyjzxs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
