/*
 * Mirrors page-load progress in the shared UniPay progress dialog, showing the percentage below
 * 100 and dismissing the dialog at 100.
 */
package com.teltavik.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltavik.unipay_sdk.UniPay;

/**
 * 页面加载时显示进度
 */
class AlipayWebChromeClient extends WebChromeClient {

	AlipayWebChromeClient(AlipayWebViewDialog dialog) {
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100)
			UniPay.getInstance().showProgressDialog("正在加载..." + newProgress + "%");
		else
			UniPay.getInstance().DismissProgressDialog();
	}
}
