/*
 * Starts a purchase on click for the bean given at construction. It sets the test callback URL and
 * passes true, true to setPaySelected before calling pay with a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayClickListener implements View.OnClickListener {
	final MainActivity activity;
	final PayValueBean bean;

	PayClickListener(MainActivity activity, PayValueBean bean) {
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	public void onClick(View v) {
		MultimodeConfig.setCallbackUrl("http://log.example/log-app/test");
		UniPay.getInstance().setPaySelected(true, true);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(activity));
	}
}
