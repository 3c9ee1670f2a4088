/*
 * Runnable posted by PayRequestListener.onError that logs the verify-info failure with flag
 * "false" and ends the payment as failed.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;

/**
 * 验证信息失败任务
 */
class VerifyInfoFailTask implements Runnable {
    final PayRequestListener holder;

    VerifyInfoFailTask(PayRequestListener holder) {
        this.holder = holder;
    }

    public void run() {
        LogUtils.writeLog_pay(UniPay.getContext(this.holder.pay), "", "11", "获取验证信息失败", "false");
        UniPay.payFail(this.holder.pay, "获取验证信息失败");
    }
}
