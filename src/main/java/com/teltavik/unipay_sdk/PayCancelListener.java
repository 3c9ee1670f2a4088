/*
 * Dialog listener that logs a user cancel and ends the payment as failed, only when button index 2
 * is chosen; every other index is ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.Alipay.MobileSecurePayHelper;
import com.teltavik.log.LogUtils;

/**
 * 支付取消监听器
 */
class PayCancelListener implements MobileSecurePayHelper.DialogListener {
    final UniPay pay;

    PayCancelListener(UniPay pay) {
        this.pay = pay;
    }

    public void buttonSelected(int index) {
        if (index == 2) {
            LogUtils.writeLog_pay(UniPay.getContext(this.pay), "", "12", "用户取消支付", "true");
            UniPay.payFail(this.pay, "用户取消支付");
        }
    }
}
