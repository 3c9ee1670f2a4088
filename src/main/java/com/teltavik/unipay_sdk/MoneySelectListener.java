/*
 * Routes the result of the Shenzhou card amount dialog. Result 1 logs a user cancel and fails the
 * payment, 2 logs in again with the session's usertype, and 3 opens the card payment dialog for
 * the chosen amount. Other values do nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ShenzhouFuDialog;
import com.teltavik.dialog.ShenzhouFuMoneySeletedDialog;
import com.teltavik.log.LogUtils;

class MoneySelectListener implements ShenzhouFuMoneySeletedDialog.MoneySeletedDialog {
    final UniPay pay;

    MoneySelectListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void SeletedMoney(int result, String money) {
        if (result == 1) {// 取消支付
            LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "用户取消支付", "true");
            UniPay.payFail(pay, "用户取消支付");
        } else if (result == 2) {
            UniPay.loginWithUsertype(pay, pay.usertype);
        } else if (result == 3) {
            // The amount is divided as a float, e.g. 1000 becomes "10.0".
            new ShenzhouFuDialog(UniPay.getContext(pay), UniPay.getPayValue(pay).getMoney()
                    / 100.0f + "", money, new ShenzhouFuOperationListener(pay)).show();
        }
    }
}
