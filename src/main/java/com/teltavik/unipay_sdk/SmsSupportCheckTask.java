/*
 * Runnable that shows success when the held UniPay supports SMS, and payment-submitted otherwise.
 */
package com.teltavik.unipay_sdk;

/**
 * 按是否支持短信提示支付结果
 */
class SmsSupportCheckTask implements Runnable {
    final AlipayResultHandler holder;

    SmsSupportCheckTask(AlipayResultHandler holder) {
        this.holder = holder;
    }

    public void run() {
        if (this.holder.pay.isSupportSms()) {
            UniPay.showSuccess(this.holder.pay, "支付成功");
        } else {
            UniPay.showPaySubmitted(this.holder.pay, "支付已提交");
        }
    }
}
