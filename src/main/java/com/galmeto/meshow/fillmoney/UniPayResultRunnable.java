/*
 * Applies a UniPay SDK result to the ChinaUnicomPay screen held by the callback. Success or
 * submitted replaces the progress dialog and asks HttpService to refresh money for the room. Any
 * other code toasts the SDK message when it is non-empty.
 */
package com.galmeto.meshow.fillmoney;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;
import com.teltavik.unipay_sdk.UniPay;

/**
 * 联通支付结果，在界面线程执行。SDK 的成功只表示已提交，到账与否由刷新余额（10005030）判断。
 */
final class UniPayResultRunnable implements Runnable {

	private UniPayResultCallback callback;
	private int code;
	private String result;

	UniPayResultRunnable(UniPayResultCallback callback, int code, String result) {
		this.callback = callback;
		this.code = code;
		this.result = result;
	}

	@Override
	public final void run() {
		ChinaUnicomPay pay = callback.host;
		// A screen that is finishing gets no dialog, no toast and no refresh request.
		if (pay.isFinishing()) {
			return;
		}
		if (code == UniPay.PAY_SUCCESS || code == UniPay.PAY_SUBMITTED) {
			pay.dismissProgress();
			pay.progressDialog = MeshowUtils.showProgressDialog(pay, null,
					pay.getString(R.string.unionpay_is_success_get_meshow_money), false, true);
			HttpService.getInstance().requestRefreshMoney(pay.roomId);
		} else if (result != null && result.length() > 0) {
			MeshowUtils.showToast(pay, result);
		}
	}
}
