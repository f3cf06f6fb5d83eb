package com.jalrorel.sdk.android;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsAlertHandler extends WebChromeClient {

	final HtmlView webView;

	JsAlertHandler(HtmlView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		int pos;

		Log.d("LogTag", message);
		if ((pos = message.indexOf("test")) >= 0) {
			HtmlView.messagePrefix = message.substring(0, pos);
			HtmlView.messageSuffix = message.substring(pos + 4, message.length());
			webView.handleMessage(HtmlView.messagePrefix);
		}
		result.confirm();
		return true;
	}
}
