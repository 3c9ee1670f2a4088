/*
 * Forwards each payment result code and message to the activity's UI thread through a
 * ToastRunnable.
 */
package com.teltavik.unipay_sdk;

class MainPayCallback implements UniPay.UniPayCallBack
{
	final MainActivity activity;
	MainPayCallback(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void PayResult(int code,String msg)
	{
		this.activity.runOnUiThread(new ToastRunnable(this,code,msg));
	}
}
