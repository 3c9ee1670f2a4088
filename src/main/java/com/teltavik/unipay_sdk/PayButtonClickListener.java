/*
 * On click, sets the callback URL and passes false for both pay-selection flags. It then starts a
 * UniPay payment of the bound bean, with the result delivered through MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayButtonClickListener implements View.OnClickListener
{
	final MainActivity activity;
	final PayValueBean bean;
	PayButtonClickListener(MainActivity activity, PayValueBean bean)
	{
		this.activity = activity;
		this.bean = bean;
	}
	@Override
	public void onClick(View v) 
	{
		MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
		UniPay.getInstance().setPaySelected(false, false);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(this.activity));
	}
}
