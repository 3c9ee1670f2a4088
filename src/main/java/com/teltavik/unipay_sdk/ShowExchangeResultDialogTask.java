/*
 * Shows a redeem-failed dialog with the app's telephone. It picks the landscape dialog class when
 * the Activity requests landscape and the portrait one otherwise, and both get an
 * ExchangeFailListener for the held pay.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExchangeCodeSuccess;
import com.teltavik.dialog.PExchangeCodeSuccess;

/**
 * 兑换码结果显示任务
 */
class ShowExchangeResultDialogTask implements Runnable {
    final RedeemCheckListener holder;

    ShowExchangeResultDialogTask(RedeemCheckListener holder) {
        this.holder = holder;
    }

    public void run() {
        // Only SCREEN_ORIENTATION_LANDSCAPE exactly picks the landscape dialog; sensor landscape
        // and unspecified use the portrait one.
        if (((Activity) UniPay.getContext(this.holder.pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            new ExchangeCodeSuccess(UniPay.getContext(this.holder.pay), UniPay.getAppInfo(this.holder.pay).getTelephone(), "您兑换失败", new ExchangeFailListener(this.holder.pay)).show();
        } else {
            new PExchangeCodeSuccess(UniPay.getContext(this.holder.pay), UniPay.getAppInfo(this.holder.pay).getTelephone(), "您兑换失败", new ExchangeFailListener(this.holder.pay)).show();
        }
    }
}
