/*
 * Button handler that asks the UniPay singleton to select server "1", using the activity as
 * context.
 */
package com.teltavik.unipay_sdk;

import android.view.View;

class SrvSelectClickListener implements View.OnClickListener {
    final MainActivity activity;

    SrvSelectClickListener( MainActivity mainActivity ) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v ) {
        UniPay.getInstance().selectedsrv(activity, "1", "xxx");// 尝试选择某个服务器
    }
}
