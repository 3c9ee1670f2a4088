/*
 * Runnable that shows a short toast on the UniPay context, asking the user to put the card in slot
 * 1 and retry.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

/**
 * 插入SIM卡提示任务
 */
class InsertCardToastTask implements Runnable {
    final UniPay pay;

    InsertCardToastTask(UniPay pay) {
        this.pay = pay;
    }

    public void run() {
        Toast.makeText(UniPay.getContext(this.pay), "请将卡插入卡槽1后重试", Toast.LENGTH_SHORT).show();
    }
}
