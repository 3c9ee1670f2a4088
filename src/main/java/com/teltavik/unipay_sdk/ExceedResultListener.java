/*
 * Handles the answer from the exceed dialog for one UniPay session. Code 1 opens an SMS payment
 * confirmation dialog filled from the session's app info and pay value. Any other code resumes the
 * payment through UniPay.continuePay.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExceedDialog;
import com.teltavik.dialog.PSmsEnSureDialog;
import com.teltavik.dialog.SmsEnSureDialog;

class ExceedResultListener implements ExceedDialog.ExceedingResultListener {
    final UniPay pay;

    ExceedResultListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void result(int code) {
        if (1 == code) {
            // The cast needs the session context to be an Activity. Only the exact landscape
            // constant picks SmsEnSureDialog with SmsResultListener. Every other requested
            // orientation, including unspecified, gets PSmsEnSureDialog with SmsConfirmListener.
            if (((Activity) UniPay.getContext(pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // The amount is divided by 100.0 for display, e.g. a stored 1000 becomes "10.0".
                new SmsEnSureDialog(UniPay.getContext(pay),
                        UniPay.getAppInfo(pay).getCompany(), UniPay.getAppInfo(pay).getTelephone(), UniPay.getAppInfo(pay)
                        .getGame(), UniPay
                                .getPayValue(pay).getProps(), String.valueOf(UniPay.getPayValue(pay).getMoney() / 100.0),
                        new SmsResultListener(pay)).show();
            } else {
                new PSmsEnSureDialog(UniPay.getContext(pay),
                        UniPay.getAppInfo(pay).getCompany(), UniPay.getAppInfo(pay).getTelephone(), UniPay.getAppInfo(pay)
                        .getGame(), UniPay
                                .getPayValue(pay).getProps(), String.valueOf(UniPay.getPayValue(pay).getMoney() / 100.0),
                        new SmsConfirmListener(pay)).show();
            }
        } else {
            // Exceptions from continuePay are printed here and not rethrown.
            try {
                UniPay.continuePay(pay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
