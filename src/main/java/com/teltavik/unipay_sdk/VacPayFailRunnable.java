package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacPayFailDialog;
import com.teltavik.errormsg.ErrorMsgBean;
import com.teltavik.log.LogUtils;

/**
 * Shows the VAC failure dialog, using the error-table message whose key matches the reply status.
 */
class VacPayFailRunnable implements Runnable
{
	final VacPayRequestListener owner;
	VacPayFailRunnable(VacPayRequestListener paramVacPayRequestListener)
	{
		this.owner = paramVacPayRequestListener;
	}
	@Override
	public void run() 
	{
		LogUtils.writeLog_pay(UniPay.getContext(owner.pay), "", "3",
				"在线VAC支付失败,result:" + UniPay.getVacRsp(owner.pay).getStatus(), "true");
		// The status goes through Integer.valueOf, which drops leading zeros, so "00123" is
		// queried as key "123". A status that is no number or has no message ends the payment
		// as failed.
		ErrorMsgBean errmsg_sql = null;
		try
		{
			errmsg_sql = UniPay.getErrorMsgDb(owner.pay).QueryDB(
				new String[] { UniPay.getErrorMsgDb(owner.pay).COLUMN_ADV,
						UniPay.getErrorMsgDb(owner.pay).COLUMN_KEY, UniPay.getErrorMsgDb(owner.pay).COLUMN_MSG, UniPay.getErrorMsgDb(owner.pay).COLUMN_NOTICE },
				UniPay.getErrorMsgDb(owner.pay).COLUMN_KEY + " = ?",
				new String[] { "" + Integer.valueOf(UniPay.getVacRsp(owner.pay).getStatus()) });
		}
		catch (NumberFormatException e)
		{
		}
		if (errmsg_sql == null)
		{
			UniPay.payFail(owner.pay, "支付失败");
			return;
		}
		new VacPayFailDialog(UniPay.getContext(owner.pay), errmsg_sql, new VacFailOperationListener(owner.pay)).show();
	}
}
