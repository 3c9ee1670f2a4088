/*
 * Click handler that asks the UniPay singleton to exit, passing the hosting MainActivity.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

/**
 * Exit按钮监听器
 */
class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        UniPay.getInstance().exit(activity);
    }
}
