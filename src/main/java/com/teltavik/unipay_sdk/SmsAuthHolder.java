/*
 * Handles the single sent-result broadcast of one SMS started by UniPay.sendSms.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短信发送结果的广播：鉴权短信发出后查询号码，支付短信发出后向服务器查询支付结果
 */
class SmsAuthHolder extends BroadcastReceiver {

	final UniPay pay;

	SmsAuthHolder(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The timeout timer is cancelled and the receiver unregistered first, so each instance
		// acts on one broadcast and the timeout no longer runs.
		UniPay.getTimer(pay).cancel();
		UniPay.getContext(pay).unregisterReceiver(this);
		boolean auth = UniPay.ACTION_AUTH.equals(intent.getAction());
		if (getResultCode() != Activity.RESULT_OK) {
			pay.DismissProgressDialog();
			if (auth)
				new SmsAuthFailRunnable(this).run();
			else
				new PayFailToastTask(pay).run();
		} else if (auth) {
			UniPay.startPhoneQuery(pay, "");
		} else {
			UniPay.checkSmsPay(pay);
		}
	}
}
