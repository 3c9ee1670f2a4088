/*
 * Acts on the card-payment dialog's result. Cancel logs with code 12 and reports a user-cancelled
 * failure, back reopens the amount-selection dialog, and commit passes the entered card type,
 * number, password and amount to UniPay.payWithCard. Any other operation code is ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.beans.ShenzhouParamsBean;
import com.teltavik.dialog.ShenzhouFuDialog;
import com.teltavik.dialog.ShenzhouFuMoneySeletedDialog;
import com.teltavik.log.LogUtils;

class ShenzhouFuOperationListener implements ShenzhouFuDialog.ShenzhouFuListener {
	final UniPay pay;

	ShenzhouFuOperationListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void opearation(int operation, ShenzhouParamsBean shenzhouParamsBean) {
		if (operation == ShenzhouFuDialog.CANCEL) {// 用户取消
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "用户取消支付",
					"true");
			UniPay.payFail(pay, "用户取消支付");
		} else if (operation == ShenzhouFuDialog.BACK) {
			// Back returns to amount selection with a new MoneySelectListener and does not end the
			// payment.
			ShenzhouFuMoneySeletedDialog sfd = new ShenzhouFuMoneySeletedDialog(UniPay.getContext(pay), new MoneySelectListener(pay));
			sfd.show();
		} else if (operation == ShenzhouFuDialog.COMMIT) {// 卡支付
			UniPay.payWithCard(pay, shenzhouParamsBean.getCardType(), shenzhouParamsBean.getCardNo(),
					shenzhouParamsBean.getCardPassWord(), shenzhouParamsBean.getCardMoney());
		}

	}
}
