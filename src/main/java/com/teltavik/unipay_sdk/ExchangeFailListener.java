/*
 * Logs an exchange failure once the dialog is confirmed, then calls payFail for result 1 or 2; any
 * other result is only logged.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ExchangeCodeSuccess;
import com.teltavik.log.LogUtils;

class ExchangeFailListener implements ExchangeCodeSuccess.ExchangeCodeSuccessListener
{
	final UniPay pay;
	ExchangeFailListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void OneSure(int result)
	{
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "18", "兑换失败", "true");
		if (result == 1) 
		{
			UniPay.payFail(pay, "兑换失败");
		}
		else if (result == 2) 
		{
			UniPay.payFail(pay, "兑换失败");
		}
	}
}
