/*
 * Receives UniPay SDK results and posts the code and text, with this callback, as a
 * UniPayResultRunnable to the ChinaUnicomPay UI thread.
 */
package com.galmeto.meshow.fillmoney;

import com.teltavik.unipay_sdk.UniPay;

final class UniPayResultCallback implements UniPay.UniPayCallBack {

	final ChinaUnicomPay host;

	@Override
	public final void PayResult(int resultCode, String result) {
		host.runOnUiThread(new UniPayResultRunnable(this, resultCode, result));
	}
	
	UniPayResultCallback(ChinaUnicomPay pay) {
		this.host = pay;
	}
}
