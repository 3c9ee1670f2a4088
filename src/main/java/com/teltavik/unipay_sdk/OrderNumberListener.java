/*
 * Handles the order-number request. On success it parses the XML into the third-party response
 * stored on UniPay and posts the Alipay start to the UI thread. On error it logs and posts the
 * failure runnable instead. The progress dialog is dismissed on both paths.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

class OrderNumberListener implements AsyncMultimode.RequestListener
{
	final UniPay pay;
	OrderNumberListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void onComplete(InputStream inputStream) 
	{
		 UniPay.getInstance().DismissProgressDialog();
		UniPay.setThirdRsp(pay,(UniPay3rdRsp)XMLUtil.parserXml(UniPay3rdRsp.class, inputStream));
		pay.DismissProgressDialog();
		((Activity) UniPay.getContext(pay)).runOnUiThread(new AlipayStartTask(this));
	}
	@Override
	public void onError(Exception e)
	{
		pay.DismissProgressDialog();
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "32", "获取订单号失败", "true");
		((Activity) UniPay.getContext(pay)).runOnUiThread(new OrderNumberFailRunnable(this));
	}
}
