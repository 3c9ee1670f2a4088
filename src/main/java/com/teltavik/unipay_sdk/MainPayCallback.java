package com.teltavik.unipay_sdk;

/**
 * Forwards the result code and message to the activity's UI thread, where ToastRunnable displays
 * them.
 */
class MainPayCallback implements UniPay.UniPayCallBack
{
	final MainActivity activity;
	MainPayCallback(MainActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}
	@Override
	public void PayResult(int paramInt,String paramString)
	{
		this.activity.runOnUiThread(new ToastRunnable(this,paramInt,paramString));
	}
}
