/*
 * Runnable that shows a short "network unavailable" toast on the context of the UniPay held by the
 * given ExchangeCodeHandler.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

/**
 * 网络不可用Toast任务
 */
class NetworkUnavailableToastTask implements Runnable {
    final ExchangeCodeHandler holder;

    NetworkUnavailableToastTask(ExchangeCodeHandler holder) {
        this.holder = holder;
    }

    public void run() {
        Toast.makeText(UniPay.getContext(this.holder.pay), "网络连接不可用", Toast.LENGTH_SHORT).show();
    }
}
