/*
 * Shows the exchange-failure dialog with the app's telephone number, and its confirmation goes to
 * ExchangeFailListener.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExchangeCodeSuccess;
import com.teltavik.dialog.PExchangeCodeSuccess;

class ExchangeDialogRunnable implements Runnable
{
	final RedeemCheckListener host;
	ExchangeDialogRunnable(RedeemCheckListener host)
	{
		this.host = host;
	}
	@Override
	public void run() 
	{
		// The context must be an Activity for this cast. Only an exact landscape request gets the
		// landscape dialog; every other orientation, including sensor or unspecified, gets the
		// portrait dialog.
		if (((Activity)UniPay.getContext(this.host.pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			new ExchangeCodeSuccess(UniPay.getContext(this.host.pay), 
					UniPay.getAppInfo(this.host.pay).getTelephone(),
					"您兑换失败", new ExchangeFailListener(this.host.pay)).show();
		}
		else
		{
			new PExchangeCodeSuccess(UniPay.getContext(this.host.pay), 
					UniPay.getAppInfo(this.host.pay).getTelephone(),
					"您兑换失败", new ExchangeFailListener(this.host.pay)).show();
		}
	}
}
