/*
 * Shows the Shenzhou card amount dialog on the caller's thread. Its choice goes to
 * MoneySelectListener for the same session, so run it on the UI thread.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ShenzhouFuMoneySeletedDialog;

class ShowMoneyDialogRunnable implements Runnable {
    final UniPay pay;

    ShowMoneyDialogRunnable( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void run() {
        new ShenzhouFuMoneySeletedDialog(UniPay.getContext(pay),
                new MoneySelectListener(pay)).show();
    }
}
