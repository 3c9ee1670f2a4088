/*
 * Keeps every link followed in the page inside the same WebView by loading it there and returning
 * true, so no other app is asked to handle it.
 */
package com.teltavik.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支付宝WAP页面内的跳转留在对话框的WebView里
 */
class AlipayWebViewClient extends WebViewClient {

	AlipayWebViewClient(AlipayWebViewDialog dialog) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
