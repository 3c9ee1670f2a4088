/*
 * Logs the VAC failure with the stored response's status, then shows the fail dialog; the VAC
 * response must be set before this runs.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.log.LogUtils;

class VacPayFailRunnable implements Runnable
{
	final VacPayRequestListener owner;
	VacPayFailRunnable(VacPayRequestListener owner)
	{
		this.owner = owner;
	}
	@Override
	public void run() 
	{
		LogUtils.writeLog_pay(UniPay.getContext(owner.pay), "", "3",
				"在线VAC支付失败,result:" + UniPay.getVacRsp(owner.pay).getStatus(), "true");
		ShowVacPayFailDialogTask.showFailDialog(owner.pay);
	}
}
