/*
 * Starts one payment at a time through a bound remote pay service. pay binds the service if needed
 * and runs a PayTask on a new thread; PayServiceConnection stores the service and wakes that
 * thread through the shared lock. PayTask makes the call, clears paying, unbinds and posts the
 * result to the caller's Handler.
 */
package com.galmeto.meshow.fillmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝支付类. 仅保留支付接口.
 */
public final class MobilePayer {
	/** 支付类名 */
	static String PAYER_NAME = "MobileSecurePayer";

	/** 同步机制 */
	Integer lock = 0; // 线程锁

	/** 支付宝支付服务 */
	IAlixPay payService = null;

	/** 支付进行标志，避免重复支付 */
	boolean paying = false;

	/** 当前Activity */
	Activity activity = null;

	/** 支付服务连接 */
	ServiceConnection serviceConnection = new PayServiceConnection(this);

	/** 支付进度处理 */
	IRemoteServiceCallback payCallback = new PayCallback(this);

	/**
	 * Returns false while a payment is running, true once the background task has started; the
	 * result arrives later on callback.
	 */
	public final boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, Activity activity) {
		// 检查当前是否有进行中的支付任务
		if (paying)
			return false;

		// Set before binding and reset only by PayTask, so a second call returns false until then.
		paying = true;
		// Kept so PayTask can unbind through the same application context used for binding.
		this.activity = activity;

		// 检查服务是否存在
		if (payService == null)
			this.activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()).setPackage(AlipayPluginUpdater.ALIPAY_PACKAGENAME),
					serviceConnection, Context.BIND_AUTO_CREATE);

		// The task blocks on lock until the connection sets payService, and posts its result with
		// what set to 1.
		final Runnable payRunnable = new PayTask(this, strOrderInfo, 1, callback);

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		// Runs off the main thread because the task waits for onServiceConnected, which the
		// platform delivers on the main thread.
		payThread.start();

		// 标识当前有支付任务进行中
		return true;
	}
}
