/*
 * Button handler that builds a fresh PayValueBean for the 40-coin item on each click. It then sets
 * the callback URL, flags pay selection and starts a singleton payment reported to
 * MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class TestPayClickListener3 implements View.OnClickListener {

    final MainActivity activity;

    TestPayClickListener3( MainActivity mainActivity ) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v ) {
        PayValueBean payValueBean1 = new PayValueBean(
                "<APP_ID>", "<PRODUCT_CODE>",
                "金币40", 1000,
               "1234567890");
        MultimodeConfig.setCallbackUrl("http://logs.example/log-app/test");
        UniPay.getInstance().setPaySelected(true, true);
        UniPay.getInstance().pay(activity, payValueBean1, new MainPayCallback(activity));
    }
}
