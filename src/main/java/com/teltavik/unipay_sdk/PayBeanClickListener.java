/*
 * On click, sets the callback URL and marks the pay selection with both flags true. It then starts
 * a UniPay payment of the bound bean, with the result delivered through MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayBeanClickListener implements View.OnClickListener
{
	final MainActivity activity;
	final PayValueBean bean;
	PayBeanClickListener(MainActivity activity, PayValueBean bean)
	{
		this.activity = activity;
		this.bean = bean;
	}
	@Override
	public void onClick(View v) 
	{
		MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
		UniPay.getInstance().setPaySelected(true, true);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(this.activity));
	}
}
