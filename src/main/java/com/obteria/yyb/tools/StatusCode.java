/*
 * Holds shared compile-time constants: a debug flag, a version string, storage and config key
 * names, and integer initialization result codes.
 */
package com.obteria.yyb.tools;

public class StatusCode {

	/**
	 * As a static final false constant, code guarded by this flag can be dropped at compile time.
	 */
	public static final boolean YYB_DEBUG=false;
	public static final String SDK_VERSION ="1.1.6";
	public static final String DATA_KEY ="yssdk_info";
	public static final String CONFIG_NAME ="package_config";
	public static final String CONFIG_NAME_APPKEY ="appKey";
	public static final String CONFIG_NAME_CHANNELID ="channelAdId";
	public static final String CONFIG_NAME_SIGN ="sign";
	public static final int INIT_SUCCESS = 1;
	public static final int INIT_FAIL = 0;
}
