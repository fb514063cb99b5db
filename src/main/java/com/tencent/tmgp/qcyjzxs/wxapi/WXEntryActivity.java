/*
 * Empty activity in the app's wxapi package; all behavior comes from YSDKWXEntryActivity.
 */
package com.tencent.tmgp.qcyjzxs.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity
{
}
