/*
 * Runnable that ignores the listener it is given and only dismisses the UniPay progress dialog
 * when run.
 */
package com.teltavik.dialog;

import com.teltavik.unipay_sdk.UniPay;

/**
 * 注册有回复后关闭“正在请求数据”的进度框
 */
class RegisterStartRunnable implements Runnable {

	RegisterStartRunnable(RegisterResponseListener listener) {
	}

	@Override
	public void run() {
		UniPay.getInstance().DismissProgressDialog();
	}
}
