/*
 * Handles the reply carrying the Alipay web payment data. The XML is parsed into the third-party
 * response stored on UniPay. An HRet of "0" builds a pay URL from the return URL, user id, order
 * id, subject and fee, and opens it in a web view on the UI thread. A null parse posts a request
 * failure, any other HRet logs and posts a URL error, and a transport error fails the payment.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;
import java.net.URLEncoder;

class PayUrlRequestListener implements AsyncMultimode.RequestListener
{
	final UniPay pay;
	PayUrlRequestListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void onComplete(InputStream response) 
	{
		UniPay.setThirdRsp(pay,(UniPay3rdRsp)XMLUtil.parserXml(UniPay3rdRsp.class, response));
		if(UniPay.getThirdRsp(pay)==null)
		{
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "7", "请求服务器失败", "true");
			((Activity) UniPay.getContext(pay)).runOnUiThread(new RequestFailToastRunnable(this));
		}
		else
		{
			if(UniPay.getThirdRsp(pay).getHRet().equals("0"))
			{
				StringBuffer sb = new StringBuffer();
				try
				{
					// ConsumePrice is parsed as a double and divided by 100, so "1000" is appended
					// as totalfee=10.0. The subject is URL-encoded as UTF-8, while the other
					// values are appended unchanged.
					sb.append(UniPay.getThirdRsp(pay).getReturnURL())
							.append("?userid=").append(UniPay.getThirdRsp(pay).getUserid())
							.append("&orderid=").append(UniPay.getThirdRsp(pay).getWoorderid())
							.append("&subject=").append(URLEncoder.encode(UniPay.getThirdRsp(pay).getConsumeName(), "utf-8"))
							.append("&totalfee=").append(Double.valueOf(UniPay.getThirdRsp(pay).getConsumePrice())/100);
				}
				catch (Exception e)
				{
					// If encoding or number parsing throws, the URL error is shown instead of
					// opening the web view.
					e.printStackTrace();
					((Activity) UniPay.getContext(pay)).runOnUiThread(new PayUrlErrorRunnable(this));
					return;
				}
				((Activity) UniPay.getContext(pay)).runOnUiThread(new AlipayWebViewRunnable(this,sb));
			}
			else
			{
				LogUtils.writeLog_pay(UniPay.getContext(pay), "", "16", "支付宝url获取失败", "true");
				((Activity) UniPay.getContext(pay)).runOnUiThread(new PayUrlErrorRunnable(this));
			}
		}
	}
	@Override
	public void onError(Exception e) 
	{
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "7", "请求服务器失败", "true");
		// Unlike the null-response path, payFail is called directly here rather than posted with
		// runOnUiThread.
		UniPay.payFail(pay, "请求服务器失败...");
	}
}
