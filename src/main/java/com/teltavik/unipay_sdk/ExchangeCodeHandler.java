/*
 * Reacts to the exchange-code dialog. Code 6, the exchange button, stores the entered code and
 * starts the exchange behind a progress dialog when checkStatus passes; otherwise it posts a
 * network-unavailable toast to the UI thread. Code 2 only logs a cancelled exchange.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.log.LogUtils;

class ExchangeCodeHandler implements ExchangeCodeDialog.ExchangeCodeListener {

	final UniPay pay;

	ExchangeCodeHandler( UniPay uniPay ) {
		pay = uniPay;
	}

	@Override
    public void OneSure(int code, int code1) {
        if (code == 6) {// 点击兑换按钮
            if (pay.checkStatus()) {
                // echangeCode is reached through the class, so it is shared state that each new
                // exchange overwrites.
                UniPay.echangeCode = code1;
                pay.showProgressDialog("正在兑换请稍等...");
                UniPay.setExchanging(pay, true);
                UniPay.startExchange(pay);
            } else {
                ((Activity) UniPay.getContext(pay))
                    .runOnUiThread(new NetworkUnavailableToastTask(this));
            }
        } else if (code == 2) {
            try {
                LogUtils.writeLog_pay(UniPay.getContext(pay), "", "15",
                        "取消兑换", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
