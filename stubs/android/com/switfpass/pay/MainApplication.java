// Plain stand-in for the SwiftPass H5 billing SDK's constants, not a rebuild: only the member the app uses.
package com.switfpass.pay;

public class MainApplication {
	/** Trade type of a WeChat payment through the H5 (wap) page. */
	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
