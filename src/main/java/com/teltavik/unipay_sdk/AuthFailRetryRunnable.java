/*
 * Shows an authentication-failed toast, clears UniPay's pay state and calls pay again with the
 * saved context, pay value and callback, so the purchase restarts from the beginning.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

class AuthFailRetryRunnable implements Runnable {
	final ReceiverTimeoutTimer holder;

	AuthFailRetryRunnable(ReceiverTimeoutTimer holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		Toast.makeText(UniPay.getContext(holder.pay), "用户鉴权失败，请重试...", Toast.LENGTH_SHORT).show();
		UniPay.clearPayState(holder.pay);
		holder.pay.pay(UniPay.getContext(holder.pay), UniPay.getPayValue(holder.pay), UniPay.getPayCallback(holder.pay));
	}
}
