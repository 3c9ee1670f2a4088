package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

/**
 * Starts a payment for the bound bean with both selection flags true.
 */
class PayBeanClickListener implements View.OnClickListener
{
	final MainActivity activity;
	final PayValueBean bean;
	PayBeanClickListener(MainActivity paramMainActivity, PayValueBean paramPayValueBean)
	{
		this.activity = paramMainActivity;
		this.bean = paramPayValueBean;
	}
	@Override
	public void onClick(View paramView) 
	{
		MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
		UniPay.getInstance().setPaySelected(true, true);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(this.activity));
	}
}
