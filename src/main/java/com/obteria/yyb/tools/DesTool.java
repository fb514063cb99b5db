/*
 * Builds a request signature for a body by nesting Tool.Md5 three times, mixing in the app key
 * read from the package's manifest meta-data.
 */
package com.obteria.yyb.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obteria.sdk.tools.Tool;

public class DesTool {

	/** md5(md5(md5(body) + appKey))，appKey 取自包配置 */
	public static String getSign(Context context, String body) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		// With no meta-data at all the key is empty; String.valueOf turns a missing entry into the
		// text "null".
		String appKey = info.metaData == null ? "" : String.valueOf(info.metaData.get(StatusCode.CONFIG_NAME_APPKEY));
		return Tool.Md5(Tool.Md5(Tool.Md5(body) + appKey));
	}
}
