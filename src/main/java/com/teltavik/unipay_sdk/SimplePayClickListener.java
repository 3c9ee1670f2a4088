/*
 * Button handler that sets the callback URL and marks pay selection on the UniPay singleton. It
 * then starts a payment for the bean given at construction, reported to a MainPayCallback for the
 * activity.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class SimplePayClickListener implements View.OnClickListener {
    final MainActivity activity;
    final PayValueBean bean;

    SimplePayClickListener( MainActivity mainActivity, PayValueBean paybean ) {
        activity = mainActivity;
        bean = paybean;
    }

    @Override
    public void onClick(View v ) {
        MultimodeConfig.setCallbackUrl("http://logs.example/log-app/test");
        UniPay.getInstance().setPaySelected(true, true);
        UniPay.getInstance().pay(activity, bean, new MainPayCallback(activity));
    }
}
