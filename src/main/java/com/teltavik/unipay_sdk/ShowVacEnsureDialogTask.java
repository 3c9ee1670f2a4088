/*
 * Shows the VAC confirmation dialog with the phone, company, telephone, game, props, VAC mode and
 * price, in the landscape or portrait form depending on the Activity's requested orientation.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.PVacEnSureDialog;
import com.teltavik.dialog.VacEnSureDialog;
import com.teltavik.tools.MultimodeConfig;

/**
 * 弹出VAC支付确认框
 */
class ShowVacEnsureDialogTask implements Runnable {
    final UniPay pay;

    ShowVacEnsureDialogTask(UniPay pay) {
        this.pay = pay;
    }

    public void run() {
        if (((Activity) UniPay.getContext(this.pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // The money value is divided by 100, so 4000 shows as "40.0". The landscape dialog
            // reports to VacResultListener, while the portrait one below reports to
            // VacEnsureResultListener.
            new VacEnSureDialog(UniPay.getContext(this.pay), MultimodeConfig.getPhone(), UniPay.getAppInfo(this.pay).getCompany(), UniPay.getAppInfo(this.pay).getTelephone(), UniPay.getAppInfo(this.pay).getGame(), UniPay.getPayValue(this.pay).getProps(), UniPay.getPayValue(this.pay).getVac_mode(), String.valueOf(((double) UniPay.getPayValue(this.pay).getMoney()) / 100.0d), new VacResultListener(this.pay)).show();
        } else {
            new PVacEnSureDialog(UniPay.getContext(this.pay), MultimodeConfig.getPhone(), UniPay.getAppInfo(this.pay).getCompany(), UniPay.getAppInfo(this.pay).getTelephone(), UniPay.getAppInfo(this.pay).getGame(), UniPay.getPayValue(this.pay).getProps(), UniPay.getPayValue(this.pay).getVac_mode(), String.valueOf(((double) UniPay.getPayValue(this.pay).getMoney()) / 100.0d), new VacEnsureResultListener(this.pay)).show();
        }
    }
}
