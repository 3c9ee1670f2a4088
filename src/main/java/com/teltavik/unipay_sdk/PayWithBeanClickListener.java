/*
 * Click handler with the same steps as PayValueClickListener: set the callback URL, set the flags,
 * then pay with the bound bean.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayWithBeanClickListener implements View.OnClickListener {
    final MainActivity activity;
    final PayValueBean bean;

    PayWithBeanClickListener(MainActivity activity, PayValueBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public void onClick(View v) {
        MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
        // The first flag is true here, while PayValueClickListener and
        // PayWithoutSelectionClickListener pass false.
        UniPay.getInstance().setPaySelected(true, true);
        UniPay.getInstance().pay(this.activity, this.bean, new MainPayCallback(this.activity));
    }
}
