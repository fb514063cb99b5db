/*
 * Background thread that requests the policy configuration URL by GET with the given Bundle,
 * passes the response through k.d and hands the result to its owner.
 */
package com.tencent.open.utils;

import android.os.Bundle;

import org.json.JSONObject;

class f$1 extends Thread
{
  final f b;
  final Bundle a;

  f$1(f owner, Bundle params)
  {
    this.b = owner;
    this.a = params;
  }

  @Override
  public void run()
  {
    try
    {
      // Fetch the remote policy configuration and hand it to the owner
      JSONObject policy = k.d(HttpUtils_2.openUrl2(this.b.c, "https://cgi.connect.qq.com/qqconnectopen/openapi/policy_conf", "GET", this.a).a);
      f.access$2600(this.b, policy);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Reached even after an exception, because the catch only logs it, so g always returns to 0.
    this.b.g = 0;
  }
}
