/*
 * Runs one payment on a background thread: it waits until the service is bound, makes the blocking
 * Pay call with its callback registered, then clears the paying flag, unbinds and posts the
 * result. On any exception it does the same cleanup and posts the exception text instead, so
 * resultHandler gets one message either way.
 */
package com.galmeto.meshow.fillmoney;

import android.os.Handler;
import android.os.Message;

/** 支付操作 */
final class PayTask implements Runnable {
	
	private MobilePayer payer;
	private String payInfo;
	private int what;
	/**
	 * Receives the result as msg.obj, a string from Pay or from the exception.
	 */
	private Handler resultHandler;

	PayTask(MobilePayer payer, String payInfo, int what, Handler resultHandler) {
		this.payer = payer;
		this.payInfo = payInfo;
		this.what = what;
		this.resultHandler = resultHandler;
	}

	@Override
	public final void run() {
		try {
			// The null check is done under the lock, so a connection that arrived first skips the
			// wait and a later one notifies it.
			synchronized (payer.lock) {
				if (payer.payService == null)
					payer.lock.wait(); // 等待线程锁通知
			}

			// 调用接口开始支付
			payer.payService.registerCallback(payer.payCallback);
			// Blocks until the service returns its result string.
			String strRet = payer.payService.Pay(payInfo);

			// Cleared before unbinding so a new pay call is allowed once this one is done.
			payer.paying = false;
			payer.payService.unregisterCallback(payer.payCallback);
			// Unbinds through the application context, matching the bind in MobilePayer.
			payer.activity.getApplicationContext().unbindService(payer.serviceConnection);

			// 将结果反馈到主界面上
			Message msg = new Message();
			// what comes from MobilePayer, which passes 1.
			msg.what = what;
			msg.obj = strRet;
			resultHandler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Each cleanup step has its own try, so a failure in one does not skip the rest or the
			// message.
			payer.paying = false;
			try {
				payer.payService.unregisterCallback(payer.payCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				payer.activity.getApplicationContext().unbindService(payer.serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = what;
			msg.obj = ex.toString();
			// The error text travels like a normal result, so the handler reads it from msg.obj
			// either way.
			resultHandler.sendMessage(msg);
		}
	}
}
