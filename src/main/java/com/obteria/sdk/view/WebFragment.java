/*
 * Creates a WebView with JavaScript and DOM storage on and loads the url argument; with no
 * arguments or an empty url the page stays blank.
 */
package com.obteria.sdk.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obteria.sdk.tools.Helper;

/**
 * 用户中心的网页页面（礼包、专区、新游、消息、客服），地址由参数url给出
 */
public class WebFragment extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"wan3456_fragment_web"), null, false);
		WebView webView = (WebView) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_web_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		// DOM storage lets the pages use localStorage and sessionStorage.
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		return v;
	}
}
