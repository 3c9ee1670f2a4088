/*
 * On click, sets the callback URL, selects phone-bill payment without SMS payment, and starts a
 * payment for the stored item with a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class PayWithoutSmsClickListener implements View.OnClickListener {
    final MainActivity activity;
    final PayValueBean bean;
    PayWithoutSmsClickListener( MainActivity mainActivity, PayValueBean paybean ) {
        activity = mainActivity;
        bean = paybean;
    }

    @Override
    public void onClick(View v ) {
        MultimodeConfig.setCallbackUrl("http://logs.example/log-app/test");
        // The selection must be set before pay, which reads both flags when it builds the dialog.
        UniPay.getInstance().setPaySelected(true, false);
        UniPay.getInstance().pay(activity, bean, new MainPayCallback(activity));
    }
}
