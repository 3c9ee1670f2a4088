/*
 * Test click handler that builds a fixed PayValueBean with amount 4000, sets the callback URL,
 * calls setPaySelected(true, true) and pays with a MainPayCallback.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;

class TestPayFourThousandClickListener implements View.OnClickListener {
    final MainActivity activity;

    TestPayFourThousandClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Apart from the amount, only the first argument differs from the bean in
        // TestPayOneThousandClickListener.
        PayValueBean bean = new PayValueBean("130201102727", "90234616120120921431100001", "金币40", 4000, "1234567890");
        MultimodeConfig.setCallbackUrl("http://callback.example/log-app/test");
        UniPay.getInstance().setPaySelected(true, true);
        UniPay.getInstance().pay(this.activity, bean, new MainPayCallback(this.activity));
    }
}
