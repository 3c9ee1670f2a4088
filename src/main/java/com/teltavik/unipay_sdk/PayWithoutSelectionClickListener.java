/*
 * Click handler with the same steps as PayValueClickListener: set the callback URL, call
 * setPaySelected(false, true), then pay with the bound bean and a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayWithoutSelectionClickListener implements View.OnClickListener {
    final MainActivity activity;
    final PayValueBean bean;

    PayWithoutSelectionClickListener(MainActivity activity, PayValueBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public void onClick(View v) {
        MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
        UniPay.getInstance().setPaySelected(false, true);
        UniPay.getInstance().pay(this.activity, this.bean, new MainPayCallback(this.activity));
    }
}
