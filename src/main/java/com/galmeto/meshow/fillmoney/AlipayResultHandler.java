/*
 * Handler that parses the Alipay result string in msg.obj for what 1 and ignores other what
 * values; it runs on the thread whose Looper was current when it was created. It first closes the
 * activity's progress dialog. On status 9000 it shows a new dialog and requests a money refresh;
 * any other status leads to a toast chosen by that code.
 */
package com.galmeto.meshow.fillmoney;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

final class AlipayResultHandler extends Handler {

	private AlipayActivity activity;

	AlipayResultHandler(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String strRet = (String) msg.obj;
			Log.d(AlipayActivity.TAG, strRet);
			switch (msg.what) {
			case 1:
				// 关闭进度框
				activity.dismissProgress();
				try {
					// 获取交易状态码
					final String tradeStatus = "resultStatus={";
					// For "resultStatus={9000};memo=..." the search gives 0, and adding the
					// 14-character prefix gives 14. "};" is then found at 18, so statusCode is
					// 9000. If no "};" follows the start, statusCode keeps the prefix text.
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};", imemoStart);
					String statusCode = tradeStatus;
					if (imemoEnd > imemoStart) {
						statusCode = strRet.substring(imemoStart, imemoEnd);
					}
					if (statusCode.equals("9000")) {
						// 支付成功
						if (!activity.isFinishing()) {
							activity.progressDialog = MeshowUtils.showProgressDialog(activity, null, activity.getString(R.string.alipay_is_success_get_meshow_money),
									false, true);
							activity.progressDialog.setCanceledOnTouchOutside(false);
						}
						// 成功之后，顺便刷一下钱
						HttpService.getInstance().requestRefreshMoney(activity.roomId);
					} else {
						// 支付失败
						int errorCode;
						try {
							// A non-numeric code, such as the unchanged prefix text, lands here as
							// 6002 and gets the unknown-error toast.
							errorCode = Integer.valueOf(statusCode);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							errorCode = 6002;
						}
						Log.i(AlipayActivity.TAG, "errorCode=" + errorCode);
						if (errorCode == 6000) {
							MeshowUtils.showToast(activity, R.string.alipay_remote_server_failed);
						} else if (errorCode == 6001) {
							// nothing
						} else {
							MeshowUtils.showToast(activity, R.string.payment_unknown_error);
							Log.d(AlipayActivity.TAG, "errorCode=" + errorCode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while parsing or reacting shows the raw result string as the
					// toast.
					MeshowUtils.showToast(activity, strRet);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			// Errors thrown outside the inner try, such as a failed cast of msg.obj, are only
			// printed.
			e.printStackTrace();
		}
	}

}
