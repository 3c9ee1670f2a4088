/*
 * Clears UniPay's pay state, then calls pay again with the saved context, pay value and callback.
 */
package com.teltavik.unipay_sdk;

class RepayRunnable implements Runnable {
	final PhoneQueryListener holder;

	RepayRunnable(PhoneQueryListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		UniPay.clearPayState(holder.pay);
		holder.pay.pay(UniPay.getContext(holder.pay), UniPay.getPayValue(holder.pay), UniPay.getPayCallback(holder.pay));
	}
}
