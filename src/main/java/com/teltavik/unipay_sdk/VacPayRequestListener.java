/*
 * Handles the online VAC payment reply: dismisses progress, parses the XML into the stored VAC
 * response, then branches on it. A null parse posts a network-broken runnable. HRet "0" with
 * status "00000" logs and shows success, and passes the response's encrypt value to Utilities.
 * HRet "0" with another status shows the fail dialog. Any other HRet posts the fail runnable,
 * which logs the status first.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.PayviaVACRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.Utilities;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

class VacPayRequestListener implements AsyncMultimode.RequestListener
{
	final UniPay pay;
	VacPayRequestListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void onComplete(InputStream input) 
	{
		try
		{
			pay.DismissProgressDialog();
			UniPay.setVacRsp(pay,(PayviaVACRsp)XMLUtil.parserXml(PayviaVACRsp.class, input));
			if(UniPay.getVacRsp(pay)==null)
			{
				((Activity) UniPay.getContext(pay)).runOnUiThread(new NetworkBrokenRunnable(this));
			}
			else
			{
				if(UniPay.getVacRsp(pay).getHRet().equals("0"))
				{
					if(UniPay.getVacRsp(pay).getStatus().equals("00000"))
					{
						LogUtils.writeLog_pay(UniPay.getContext(pay), "", "1", "在线VAC支付成功", "true");
						// Success is shown directly, while each failure path is posted with
						// runOnUiThread.
						UniPay.showSuccess(pay, "支付成功");
						Utilities.getInstances().setEncrypt(UniPay.getVacRsp(pay).getEncrypt());
					}
					else
					{
						((Activity) UniPay.getContext(pay)).runOnUiThread(new ShowVacPayFailDialogTask(this));
					}
				}
				else
				{
					((Activity) UniPay.getContext(pay)).runOnUiThread(new VacPayFailRunnable(this));
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "3", "异常:" + e.getMessage(), "true");
			// Any exception, including one from parsing, is logged with its message and handed to
			// UniPay, and the timer is cancelled.
			UniPay.handlePayException(pay);
			if (UniPay.getTimer(pay) != null) 
			{
				UniPay.getTimer(pay).cancel();
			}
			// Dismissing again covers exceptions thrown before or during the first dismiss.
			pay.DismissProgressDialog();
		}
	}
	@Override
	public void onError(Exception arg0) 
	{
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "17", "请求服务器失败", "true");
		UniPay.payFail(pay, "请求服务器失败...");
	}
}
