/*
 * Reports a generic payment failure on the UniPay singleton returned by getInstance.
 */
package com.teltavik.unipay_sdk;

class PayFailRunnable implements Runnable {
	final UniPay pay;

	PayFailRunnable(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void run() {
		UniPay.payFail(UniPay.getInstance(), "支付失败");
	}
}
