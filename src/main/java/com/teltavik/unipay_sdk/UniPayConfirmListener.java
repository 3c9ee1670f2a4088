/*
 * Dispatches the confirm dialog's choice. ENSURE shows progress, sets the other-pay flag to false
 * and starts authentication; CANCEL logs and reports a cancelled payment; OTHER leads to one of
 * two alternative-payment paths; EXCHANGECODE opens an exchange-code dialog. Each failure is
 * logged with its own code and reported through UniPay.payFail with the same message.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.dialog.PExchangeCodeDialog;
import com.teltavik.dialog.UniPayEnSureDialog;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

class UniPayConfirmListener implements UniPayEnSureDialog.UniPayEnsureListenr {
	final UniPay pay;

	UniPayConfirmListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void UniPayEnSureResult(int i) {
		if (i == UniPayEnSureDialog.ENSURE) {
			pay.showProgressDialog("正在鉴权，请稍后...");
			UniPay.getInstance().setOtherPay(false);
			UniPay.authenticate(pay);
		} else if (i == UniPayEnSureDialog.CANCEL) {
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "用户取消支付",
					"true");
			UniPay.payFail(pay, "用户取消支付");
		} else if (i == UniPayEnSureDialog.OTHER) {

			// When isCpOtherPay is true, the choice goes straight to UniPay.otherPay without
			// progress or a flag change. Otherwise progress is shown, the other-pay flag is set to
			// true and otherPayChoice opens the options.
			if (pay.isCpOtherPay()) {
				LogUtils.writeLog_pay(UniPay.getContext(pay), "", "6",
						"其他第三方支付", "false");
				UniPay.otherPay(pay);
			} else {
				pay.showProgressDialog("正在鉴权，请稍后...");
				UniPay.getInstance().setOtherPay(true);
				pay.otherPayChoice();
			}
		} else if (i == UniPayEnSureDialog.EXCHANGECODE) {
			// An exchange needs a passing checkStatus and an IMSI for which
			// PhoneInfoTools.isUnicomCard is true. Each failed check logs its own code, 17 or 22,
			// and ends the payment.
			if (pay.checkStatus()) {
				if (PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi())) {
					// Uses the same landscape-or-portrait choice as the success dialog. Both
					// variants show the props, the money as text and the app's telephone, with
					// ExchangeCodeHandler receiving the result.
					if (((Activity) UniPay.getContext(pay)).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						new ExchangeCodeDialog(UniPay.getContext(pay), UniPay.getPayValue(pay).getProps(), UniPay.getPayValue(pay).getMoney() + "", UniPay.getAppInfo(pay).getTelephone(),
								new ExchangeCodeHandler(pay)).show();
					} else {
						new PExchangeCodeDialog(UniPay.getContext(pay), UniPay.getPayValue(pay).getProps(), UniPay.getPayValue(pay).getMoney() + "", UniPay.getAppInfo(pay).getTelephone(),
								new ExchangeCodeHandler(pay)).show();
					}
				} else {
					LogUtils.writeLog_pay(UniPay.getContext(pay), "", "22",
							"非联通号码无法完成兑换", "true");
					UniPay.payFail(pay, "非联通号码无法完成兑换");
				}
			} else {
				LogUtils.writeLog_pay(UniPay.getContext(pay), "", "17",
						"手机网络或者配置错误", "true");
				UniPay.payFail(pay, "手机网络或者配置错误");
			}
		}
	}
}
