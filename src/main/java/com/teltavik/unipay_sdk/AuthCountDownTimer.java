/*
 * Counts down and, on each tick, rewrites the progress dialog text with the whole seconds left,
 * only while the dialog exists and is showing; finishing does nothing.
 */
package com.teltavik.unipay_sdk;

import android.os.CountDownTimer;

/**
 * 认证倒计时器
 */
class AuthCountDownTimer extends CountDownTimer {
    final UniPay pay;

    public AuthCountDownTimer(UniPay pay, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.pay = pay;
    }

    public void onFinish() {
    }

    public void onTick(long millisUntilFinished) {
        if (UniPay.getProgressDialog(this.pay) != null && UniPay.isProgressShowing(this.pay)) {
            // Integer division truncates, so 4999 ms shows as 4 seconds.
            UniPay.getProgressDialog(this.pay).setMessage("用户鉴权中，请耐心等待（" + (millisUntilFinished / 1000) + "秒）……");
        }
    }
}
