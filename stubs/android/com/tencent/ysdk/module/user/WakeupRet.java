// Plain stand-in for the YSDK sign-in SDK wake-up result, not a rebuild: the app only receives it.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
