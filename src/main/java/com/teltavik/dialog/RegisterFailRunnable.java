/*
 * Runs on the UI thread after a registration returns an unhandled result code. It re-enables the
 * dialog's info button and its Alipay and card images so the user can choose again, then toasts
 * that registration failed.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class RegisterFailRunnable implements Runnable {
	final RegisterResponseListener listener;

	RegisterFailRunnable(RegisterResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		(OtherPayLostPersonalMessage
				.getCompleteInfoBtn(this.listener.message)).setEnabled(true);
		(OtherPayLostPersonalMessage.getAlipayImage(this.listener.message))
				.setEnabled(true);
		(OtherPayLostPersonalMessage.getCardImage(this.listener.message))
				.setEnabled(true);
		Toast.makeText(OtherPayLostPersonalMessage
				.getContext(this.listener.message), "注册失败！", 1000).show();
	}
}
