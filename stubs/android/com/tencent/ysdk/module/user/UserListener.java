// Plain stand-in for the YSDK sign-in SDK user listener, not a rebuild: only the members the app implements.
package com.tencent.ysdk.module.user;

public interface UserListener {
	void OnLoginNotify(UserLoginRet ret);

	void OnRelationNotify(UserRelationRet relationRet);

	void OnWakeupNotify(WakeupRet wakeupRet);
}
