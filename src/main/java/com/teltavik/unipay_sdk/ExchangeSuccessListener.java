/*
 * Logs an exchange success once the dialog is confirmed, then shows the exchange message for
 * result 1 or 2; any other result is logged but shows nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ExchangeCodeSuccess;
import com.teltavik.log.LogUtils;

class ExchangeSuccessListener implements ExchangeCodeSuccess.ExchangeCodeSuccessListener
{
	final UniPay pay;
	ExchangeSuccessListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void OneSure(int result)
	{
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "1", "兑换成功", "true");
		if (result == 1) 
		{
			UniPay.showExchangeMessage(pay, "兑换成功");
		} 
		else if (result == 2) 
		{
			UniPay.showExchangeMessage(pay,"兑换成功");
		}
	}
}
