/*
 * Ends the current payment with PAY_FAIL and a fixed message, dismissing any progress dialog
 * through UniPay.payFail.
 */
package com.teltavik.unipay_sdk;

/**
 * 获取订单号的请求失败
 */
class OrderNumberFailRunnable implements Runnable {

	final OrderNumberListener holder;

	OrderNumberFailRunnable(OrderNumberListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		UniPay.payFail(holder.pay, "获取订单号失败");
	}
}
