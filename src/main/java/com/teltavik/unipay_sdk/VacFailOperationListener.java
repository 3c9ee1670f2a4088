/*
 * Handles the VAC failure dialog. REPAY shows progress, rebuilds the request through
 * prepareVacRequest and resends it with GET to the VAC URL, with VacPayRequestListener taking the
 * reply. CANCEL logs a cancellation with code 12 and reports failure with a return-to-game
 * message.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacPayFailDialog;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;

class VacFailOperationListener implements VacPayFailDialog.VacPayFailListener {
	final UniPay pay;

	VacFailOperationListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void VacFailOperation(int i) {
		if (i == VacPayFailDialog.REPAY) {// 重试
			pay.showProgressDialog("正在支付...");
			UniPay.prepareVacRequest(pay); 
			UniPay.getAsyncMultimode(pay).request(MultimodeConfig.VAC_URL,
					"GET", UniPay.getVacParams(pay), new VacPayRequestListener(pay));
		} else if (i == VacPayFailDialog.CANCEL) {
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "取消支付",
					"true");
			UniPay.payFail(pay, "返回游戏");
		}
	}
}
