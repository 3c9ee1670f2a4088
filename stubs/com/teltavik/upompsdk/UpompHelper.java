// Stand-in for the UnionPay "upomp" plugin helper: no plugin is installed, so nothing is paid and no result comes back.
package com.teltavik.upompsdk;

import android.content.Context;
import android.util.Log;

public class UpompHelper {

	/** orders handed to the plugin, for tests */
	public static final java.util.List<String> started = new java.util.ArrayList<String>();

	public void start_upomp_pay(Context context, String merchantOrderId, String merchantOrderTime, String merchantId, String sign) {
		started.add(merchantOrderId);
		Log.i("UpompHelper", "upomp plugin not installed, order " + merchantOrderId + " not paid");
	}
}
