// Plain stand-in for the YSDK sign-in SDK relation result, not a rebuild: the app only receives it.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
