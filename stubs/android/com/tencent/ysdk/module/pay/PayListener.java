// Plain stand-in for the YSDK billing SDK pay listener, not a rebuild: only the member the app implements.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet payRet);
}
