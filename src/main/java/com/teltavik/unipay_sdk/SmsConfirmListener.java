/*
 * Result 1 shows progress and sends an SMS built from the pay value's VAC code to a fixed number
 * under a fixed action. Result 2 cancels the SMS payment, and other values do nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.PSmsEnSureDialog;

class SmsConfirmListener implements PSmsEnSureDialog.PSmsEnSureResultListener {
	final UniPay pay;

	SmsConfirmListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void SmsResult(int i) {
		if (i == 1) {
			pay.showProgressDialog("正在支付，请稍候...");
			UniPay.sendSms(pay, UniPay.buildSmsContent(pay, UniPay.getPayValue(pay).getVacCode()), "10655198000", "com.teltavik.sms_action");
		} else if (i == 2) {
			UniPay.cancelSmsPay(pay);

		}
	}
}
