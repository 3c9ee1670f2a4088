/*
 * Handles the SMS confirm dialog. Result 1 shows progress and sends an SMS built from the VAC code
 * to the fixed number with the string "com.teltavik.sms_action"; result 2 cancels the SMS payment;
 * others are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.SmsEnSureDialog;

/**
 * 短信支付结果监听器
 */
class SmsResultListener implements SmsEnSureDialog.SmsEnSureResultListener {
    final UniPay pay;

    SmsResultListener(UniPay pay) {
        this.pay = pay;
    }

    public void SmsResult(int result) {
        if (result == 1) {
            this.pay.showProgressDialog("正在支付，请稍候...");
            UniPay.sendSms(this.pay, UniPay.buildSmsContent(this.pay, UniPay.getPayValue(this.pay).getVacCode()), "10655198000", "com.teltavik.sms_action");
        } else if (result == 2) {
            UniPay.cancelSmsPay(this.pay);
        }
    }
}
