/*
 * Dispatches the buttons of the payment confirm dialog. Confirm starts authentication behind a
 * progress dialog, and cancel logs and fails the payment. Other either hands off to
 * UniPay.otherPay when isCpOtherPay is true or asks the session to offer other methods. The
 * exchange button opens an exchange-code dialog once the status check and the IMSI card check both
 * pass. Unknown codes are ignored.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.dialog.PExchangeCodeDialog;
import com.teltavik.dialog.PUnipayEnsureOneDialog;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

class PayConfirmListener implements PUnipayEnsureOneDialog.PUniPayOneSureListener {
    final UniPay pay;

    PayConfirmListener( UniPay uniPay ) {
        pay = uniPay;
    }

    @Override
    public void OneSure(int code) {
            if (code == PUnipayEnsureOneDialog.ENSURE) {// 确认支付
                pay.showProgressDialog("正在鉴权，请稍后...");
                // Clearing the flag before authenticate matters to PhoneQueryListener, which only
                // restarts the payment for matching IMSIs while isOtherPay is false.
                UniPay.getInstance().setOtherPay(false);// 设置标记，判断是否是用户再次选择的其他支付
                UniPay.authenticate(pay);
            } else if (code == PUnipayEnsureOneDialog.CANCEL) {// 用户取消支付
                LogUtils.writeLog_pay(UniPay.getContext(pay),"", "12", "用户取消支付", "true");
                UniPay.payFail(pay, "用户取消支付");
            } else if (code == PUnipayEnsureOneDialog.OTHER) {// 选择其他支付
                // When isCpOtherPay is true, the choice is logged and passed straight to
                // UniPay.otherPay. Otherwise a progress dialog covers otherPayChoice.
                if (pay.isCpOtherPay()) {
                    LogUtils.writeLog_pay(UniPay.getContext(pay),"", "6", "其他第三方支付", "false");
                    UniPay.otherPay(pay);
                } else {
                    pay.showProgressDialog("正在鉴权，请稍后...");
                    pay.otherPayChoice();
                }
            } else if (code == PUnipayEnsureOneDialog.EXCHANGECODE) {// 点击兑换按钮
                // The status check comes first, so a failed network or configuration check fails
                // the payment before the card is examined.
                if (pay.checkStatus()) {
                    if (PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi())) {
                        // As with the SMS dialogs, only exact landscape picks ExchangeCodeDialog
                        // and any other orientation picks PExchangeCodeDialog. Both report to
                        // ExchangeCodeHandler.
                        if (((Activity) UniPay.getContext(pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            new ExchangeCodeDialog(UniPay.getContext(pay),
                                    UniPay.getPayValue(pay).getProps(), UniPay.getPayValue(pay).getMoney() + "", UniPay.getAppInfo(pay).getTelephone(),
                                    new ExchangeCodeHandler(pay)).show();
                        } else {
                            new PExchangeCodeDialog(UniPay.getContext(pay),
                                    UniPay.getPayValue(pay).getProps(), UniPay.getPayValue(pay).getMoney() + "", UniPay.getAppInfo(pay).getTelephone(),
                                    new ExchangeCodeHandler(pay)).show();
                        }
                    } else {
                        LogUtils.writeLog_pay(UniPay.getContext(pay),"", "22", "非联通号码", "true");
                        UniPay.payFail(pay, "非联通号码无法兑换");
                    }
                } else {
                    LogUtils.writeLog_pay(UniPay.getContext(pay),"", "17", "手机网络或者配置错误", "true");
                    UniPay.payFail(pay, "手机网络或者配置错误");
                }
            }
    }
}
