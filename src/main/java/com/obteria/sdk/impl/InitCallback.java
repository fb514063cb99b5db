/*
 * Handles the reply to the SDK's init request. It parses the JSON, copies the server's update,
 * contact and URL settings into the yssdk_info preferences, and sets the static
 * UnionWan3456.hasInit and isHide flags. An errno of 1 means success; any other value shows the
 * server's msg as a toast. On success, Helper.checkUpdate decides whether Helper.update runs or
 * init is marked done.
 */
package com.obteria.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;

import org.json.JSONException;
import org.json.JSONObject;

public class InitCallback implements HttpUtils_2.HttpSingleListener {



    private Context mContext;

    public InitCallback(Context context) {
        mContext = context;
    }


    @Override
    public void onSuccess(String result) {
        // The editor is created up front so every failure branch can commit it. After a partial
        // parse, that commit stores whichever keys were put before the exception.
        SharedPreferences sh = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        if (!TextUtils.isEmpty(result)) {
            LogUtils.i(35, "InitTask back>>>>>" + result);
            try {
                JSONObject js = new JSONObject(result);
                int errno = js.getInt("errno");
                if (errno == 1) {
                    JSONObject jo = js.getJSONObject("data");
                    editor.putInt("update", jo.getInt("update"));
                    // update_version arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the generic handler below catches, leaving
                    // hasInit false.
                    editor.putInt("versionCode", Integer.parseInt(jo.getString("update_version")));
                    editor.putString("updateUrl", jo.getString("update_url"));
                    editor.putString("explain", jo.getString("update_notice"));
                    editor.putString("tjUrl", jo.getString("recommend_game_url"));
                    editor.putString("tel", jo.getString("tel"));
                    editor.putString("qq", jo.getString("qq"));
                    editor.putString("platform_qq",jo.getString("platform_service_qq"));
                    editor.putString("giftUrl", jo.getString("gift_url"));
                    editor.putString("activityUrl", jo.getString("activity_url"));
                    editor.putString("bbsUrl", jo.getString("bbs_url"));
                    editor.putString("service_center_url", jo.getString("service_center_url"));
                    editor.putString("agreement_url", jo.getString("agreement_url"));
                    editor.putString("message_center_url", jo.getString("message_center_url"));
                    editor.putString("last_message_url", jo.getString("last_message_url"));
                    // Only these two keys are optional: a missing one stores an empty string or 0.
                    // Any other missing key makes getString or getInt throw into the catch below.
                    editor.putString("parent_trace_url",jo.optString("parent_trace_url",""));  // trace url
                    editor.putInt("register_type",jo.optInt("register_type"));
                    editor.commit();

                    // This is read after commit, so a missing hide_ltd still leaves the settings
                    // saved while hasInit becomes false. Any non-zero value, for example 2, sets
                    // isHide true.
                    UnionWan3456.isHide = jo.getInt("hide_ltd") == 0 ? false : true;
                    // 检查是否有更新
                    if (Helper.checkUpdate(mContext, sh)) {
                        // The update flag is read back from sh, not jo. This works because commit
                        // above is synchronous and sh already holds the new value. hasInit is left
                        // unchanged on this path.
                        Helper.update(mContext, sh.getInt("update", 0), sh);
                    } else {
                        UnionWan3456.hasInit = true;
                    }
                } else {
                    UnionWan3456.hasInit = false;
                    ToastTool.showToast(mContext,
                            js.getString("msg"), 3000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UnionWan3456.hasInit = false;
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                UnionWan3456.hasInit = false;
                editor.commit();
            }
        } else {
            UnionWan3456.hasInit = false;
            editor.commit();
        }
    }

    @Override
    public void onFailed(int result) {

    }
}
