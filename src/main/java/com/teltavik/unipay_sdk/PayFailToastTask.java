/*
 * Runnable that ends the current payment with a generic failure message, passing the UniPay
 * singleton rather than its own pay field.
 */
package com.teltavik.unipay_sdk;

/**
 * 以支付失败结束当前支付
 */
class PayFailToastTask implements Runnable {
    final UniPay pay;

    PayFailToastTask(UniPay pay) {
        this.pay = pay;
    }

    public void run() {
        UniPay.payFail(UniPay.getInstance(), "支付失败");
    }
}
