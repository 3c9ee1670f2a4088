/*
 * Countdown timer bound to a UniPay instance. onTick fires every countDownInterval milliseconds
 * and checks UniPay's VAC response, while onFinish takes no action.
 */
package com.teltavik.unipay_sdk;

import android.os.CountDownTimer;

class PayCountDownTimer extends CountDownTimer {
	final UniPay pay;

	public PayCountDownTimer(UniPay pay, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.pay = pay;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {// 每隔countDownInterval毫秒会回调一次onTick()方法
		if (UniPay.getVacRsp(pay) != null) {

		}
	}
}
