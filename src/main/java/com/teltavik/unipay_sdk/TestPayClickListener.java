/*
 * On click, builds a payment bean from fixed values and sets the callback URL. It passes true for
 * both pay-selection flags and starts the payment through the UniPay singleton, reporting to
 * MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class TestPayClickListener implements View.OnClickListener
{
	final MainActivity activity;
	TestPayClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		PayValueBean bean = new PayValueBean("APP_ID_PLACEHOLDER", "CODE_PLACEHOLDER",
				"金币40", 1000, "1234567890");
		MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
		UniPay.getInstance().setPaySelected(true, true);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(this.activity));
	}
}
