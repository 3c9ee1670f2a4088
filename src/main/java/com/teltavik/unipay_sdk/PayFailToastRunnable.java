/*
 * When run, fails the payment of the Alipay result handler's UniPay instance with a generic
 * failure message.
 */
package com.teltavik.unipay_sdk;

class PayFailToastRunnable implements Runnable
{
	final AlipayResultHandler host;
	PayFailToastRunnable(AlipayResultHandler host)
	{
		this.host = host;
	}
	@Override
	public void run()
	{
		UniPay.payFail(this.host.pay, "支付失败");
	}
}
