/*
 * Starts a demo purchase on click with a fixed PayValueBean and a test callback URL. It passes
 * false, true to setPaySelected and reports the outcome to a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class DemoPayClickListener implements View.OnClickListener {
	final MainActivity activity;

	DemoPayClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PayValueBean bean = new PayValueBean("YOUR_APP_ID",
				"YOUR_PRODUCT_CODE", "金币40", 1000, "1234567890");
		MultimodeConfig.setCallbackUrl("http://log.example/log-app/test");
		UniPay.getInstance().setPaySelected(false, true);
		UniPay.getInstance().pay(activity, bean, new MainPayCallback(activity));
	}
}
