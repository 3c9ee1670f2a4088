/*
 * When run, fails the payment of the URL listener's UniPay instance with a server-request failure
 * message.
 */
package com.teltavik.unipay_sdk;

class RequestFailToastRunnable implements Runnable
{
	final PayUrlRequestListener host;
	RequestFailToastRunnable(PayUrlRequestListener host)
	{
		this.host = host;
	}
	@Override
	public void run()
	{
		UniPay.payFail(this.host.pay, "请求服务器失败...");
	}
}
