/*
 * Works as a timeout with no per-tick work. When it runs out, it unregisters the UniPay broadcast
 * receiver, cancels the stored timer, dismisses the progress dialog and posts an auth-failure
 * retry on the UI thread.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.os.CountDownTimer;

class ReceiverTimeoutTimer extends CountDownTimer
{
	final UniPay pay;
	public ReceiverTimeoutTimer(UniPay pay, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.pay = pay;
	}
	@Override
	public void onFinish() 
	{
		try 
		{
			// 取消广播监听
			UniPay.getContext(pay).unregisterReceiver(UniPay.getReceiver(pay));
		} 
		catch (Exception e) 
		{
			// Unregistering a receiver that is not registered throws; the exception is only
			// printed, and the remaining timeout steps still run.
			e.printStackTrace();
		}
		if (UniPay.getTimer(pay) != null) 
		{
			UniPay.getTimer(pay).cancel();
		}
		pay.DismissProgressDialog();
		((Activity) UniPay.getContext(pay)).runOnUiThread(new AuthFailRetryRunnable(this));
	}
	@Override
	public void onTick(long millisUntilFinished) {}
}
