/*
 * Dispatches the option picked in the other-payment dialog. Each payment option logs its start,
 * records the pay type and starts its flow. Cancel logs and fails the payment. Back clears the
 * payment state and calls pay again with the same context, value and callback. UPOMP reopens the
 * choice. Unmatched results do nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.OtherPayLostPersonalMessage;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;

class OtherPaySelectionListener implements OtherPayLostPersonalMessage.OtherPaySelectedListener
{
	final UniPay pay;
	OtherPaySelectionListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void OtherPaySelect(int result)
	{
		switch (result)
		{
		case OtherPayLostPersonalMessage.ALIPAY:// 如果选择了支付宝快捷支付
				// 记录用户行为
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "8", "支付宝快捷支付开始", "true");
			// The pay type is stored before the flow starts, so the started flow already sees it.
			MultimodeConfig.setPayType("alipay");
			UniPay.startAlipayQuickPay(pay);
			break;
		case OtherPayLostPersonalMessage.SHENZHOU:// 如果选择了神州支付
				// 记录用户行为
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "9", "神州付支付开始", "true");
			MultimodeConfig.setPayType("shenzhoufu");
			UniPay.startShenzhoufuPay(pay);
			break;
		case OtherPayLostPersonalMessage.PHONE:// 如果选择了支付宝WEB
				// 记录用户行为
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "10", "支付宝WEB支付开始", "true");
			// The PHONE option runs the Alipay web flow and records the same "alipay" type as
			// quick pay.
			MultimodeConfig.setPayType("alipay");
			UniPay.startAlipayWebPay(pay);
			break;
		case OtherPayLostPersonalMessage.CANCEL:
			// 记录用户行为
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "12", "用户取消支付", "true");
			UniPay.payFail(pay, "用户取消支付");
			break;
		case OtherPayLostPersonalMessage.BACK:
			UniPay.clearPayState(pay);
			this.pay.pay(UniPay.getContext(pay), UniPay.getPayValue(pay), UniPay.getPayCallback(pay));
			break;
		case OtherPayLostPersonalMessage.UPOMP:
			UniPay.showOtherPayChoice(pay);
			break;
		}
	}
}
