/*
 * Receives the bound pay service, stores it on the shared MobilePayer and wakes the PayTask thread
 * waiting on the payer's lock.
 */
package com.galmeto.meshow.fillmoney;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/** 用于支付服务实例化的服务连接 */
final class PayServiceConnection implements ServiceConnection {
	
	private MobilePayer payer;
	
	PayServiceConnection(MobilePayer payer) {
		this.payer = payer;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assignment and notify are done under the lock so a waiting task either sees the service
		// before waiting or is woken after it is set.
		synchronized (payer.lock) {
			// 获得服务接口类
			payer.payService = IAlixPay.Stub.asInterface(service);
			payer.lock.notify(); // 通知等待中的支付线程服务已经获得
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Cleared without the lock, so the next pay call binds again.
		payer.payService = null; // 释放服务接口类
	}
}
