/*
 * Shows an SMS-authentication-failed toast, clears UniPay's pay state and calls pay again with the
 * saved context, pay value and callback.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

class SmsAuthFailRunnable implements Runnable {
	final SmsAuthHolder holder;

	SmsAuthFailRunnable(SmsAuthHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		Toast.makeText(UniPay.getContext(holder.pay), "短信鉴权失败", Toast.LENGTH_SHORT).show();
		UniPay.clearPayState(holder.pay);
		holder.pay.pay(UniPay.getContext(holder.pay), UniPay.getPayValue(holder.pay), UniPay.getPayCallback(holder.pay));
	}
}
