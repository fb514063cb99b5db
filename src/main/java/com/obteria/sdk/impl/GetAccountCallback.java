/*
 * Handles the reply that lists the accounts made on this device. It rebuilds the saved account
 * list for the login drop-down, decrypting each password with AESHelper, and stores it both in the
 * static InterTool.stringlist and in the userlist preference. An empty reply, an errno other than
 * 1, or malformed JSON leaves the previous list untouched, and a failed request is ignored.
 */
package com.obteria.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the accounts created on this device (user/deviceuser: data = [{username, password}], the
 * password encrypted as AESHelper reads it) as the "userlist" of the login drop-down.
 */
public class GetAccountCallback implements HttpUtils_2.HttpSingleListener {

    private Context mContext;

    public GetAccountCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("errno") != 1) {
                LogUtils.i(34, "获取设备帐号失败:" + json.optString("msg"));
                return;
            }
            JSONArray array = json.getJSONArray("data");
            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("username", item.getString("username"));
                // A password that fails to decrypt becomes empty, so the account still appears and
                // only the password field stays blank when it is picked.
                String pass = "";
                try {
                    pass = AESHelper.decrypt(item.optString("password"), mContext, sp);
                } catch (Exception e) {
                    LogUtils.e(34, "帐号密码解密失败:" + item.getString("username"));
                }
                map.put("userpass", pass);
                list.add(map);
            }
            // The static copy and the stored preference are written together so the in-memory and
            // saved lists match.
            InterTool.stringlist = Tool.AccountList2String(list);
            sp.edit().putString("userlist", InterTool.stringlist).commit();
        } catch (JSONException e) {
            // A JSON error, even on the last item, drops the whole update, because nothing is
            // written until the loop ends.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int type) {
    }
}
