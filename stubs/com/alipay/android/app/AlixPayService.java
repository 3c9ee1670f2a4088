// Stand-in for the Alipay app's pay service (action com.alipay.android.app.IAlixPay): every order answers "user cancelled" (6001), never paid.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bind it in place of the Alipay app (a test hands onBind's binder to the bind of the action
 * com.alipay.android.app.IAlixPay). Orders are kept in {@link #orders}; the answer is
 * {@link #answer}, which only a test may change.
 */
public class AlixPayService extends Service {

	public static final List<String> orders = new ArrayList<String>();
	public static String answer = "resultStatus={6001};memo={用户取消};result={}";

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String orderInfo) {
				synchronized (orders) {
					orders.add(orderInfo);
				}
				return answer;
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) {
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		};
	}
}
