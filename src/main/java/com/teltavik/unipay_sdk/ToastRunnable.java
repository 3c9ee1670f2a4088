/*
 * Shows a payment message as a toast on MainPayCallback's activity. A fixed prefix is added when
 * the result code is 9, and any other code shows the plain message.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final MainPayCallback listener;
	final int code;
	final String message;

	ToastRunnable(MainPayCallback listener, int code, String message) {
		this.listener = listener;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run() {
		if (code == 9) {
			Toast.makeText(listener.activity, "单机游戏" + message, 1000).show();
		} else {
			Toast.makeText(listener.activity, message, 1000).show();
		}
	}
}
