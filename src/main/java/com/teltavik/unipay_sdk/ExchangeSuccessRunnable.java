/*
 * Shows the exchange-success dialog with the app's telephone and a fixed message, using the
 * landscape dialog when the activity requested landscape and the portrait variant otherwise.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExchangeCodeSuccess;
import com.teltavik.dialog.PExchangeCodeSuccess;

class ExchangeSuccessRunnable implements Runnable {
	final RedeemCheckListener parent;

	ExchangeSuccessRunnable(RedeemCheckListener checkListener) {
		parent = checkListener;
	}

	@Override
	public void run() {
		// Only an explicit SCREEN_ORIENTATION_LANDSCAPE request selects the landscape dialog;
		// sensor or unspecified orientations get the portrait one.
		if (((Activity) UniPay.getContext(parent.pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			new ExchangeCodeSuccess(UniPay.getContext(parent.pay), UniPay.getAppInfo(parent.pay).getTelephone(), "您已兑换成功",
					new ExchangeSuccessListener(parent.pay)).show();
		} else {
			new PExchangeCodeSuccess(UniPay.getContext(parent.pay), UniPay.getAppInfo(parent.pay).getTelephone(), "您已兑换成功",
					new ExchangeSuccessListener(parent.pay)).show();
		}
	}
}
