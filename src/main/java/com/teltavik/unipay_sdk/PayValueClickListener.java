/*
 * Click handler that sets the callback URL, calls setPaySelected(false, true) on the singleton,
 * then starts a payment for the bound bean with a MainPayCallback on the activity.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayValueClickListener implements View.OnClickListener {
    final MainActivity activity;
    final PayValueBean bean;

    PayValueClickListener(MainActivity activity, PayValueBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public void onClick(View v) {
        MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
        UniPay.getInstance().setPaySelected(false, true);
        UniPay.getInstance().pay(this.activity, this.bean, new MainPayCallback(this.activity));
    }
}
