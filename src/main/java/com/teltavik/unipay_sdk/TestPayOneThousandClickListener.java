/*
 * Test click handler that builds a fixed PayValueBean with amount 1000, sets the callback URL,
 * calls setPaySelected(true, true) and pays with a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class TestPayOneThousandClickListener implements View.OnClickListener {
    final MainActivity activity;

    TestPayOneThousandClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        PayValueBean bean = new PayValueBean("130201102", "90234616120120921431100001", "金币40", 1000, "1234567890");
        MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
        UniPay.getInstance().setPaySelected(true, true);
        UniPay.getInstance().pay(this.activity, bean, new MainPayCallback(this.activity));
    }
}
