/*
 * Parses the result string carried by a message with what 1 and branches on its status. Status
 * "9000" logs success and runs a support check on the UI thread; any other status logs the memo
 * and passes it to UniPay.payFail. Parse errors are printed and swallowed, so a malformed string
 * triggers no callback.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltavik.log.LogUtils;

class AlipayResultHandler extends Handler {
	final UniPay pay;

	AlipayResultHandler(UniPay pay, Looper looper) {
		super(looper);
		this.pay = pay;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String retVal = (String) msg.obj;
			// Status and memo are the text between the markers, so
			// "resultStatus={9000};memo={ok};result={}" gives status "9000" and memo "ok".
			int start = retVal
					.indexOf("resultStatus={");
			int end = retVal.indexOf("};memo={");
			String status = retVal.substring(start
					+ "resultStatus={".length(), end);
			int start2 = retVal
					.indexOf("memo={");
			int end2 = retVal.indexOf("};result={");
			String memo = retVal.substring(start2
					+ "memo={".length(), end2);
			switch (msg.what) {
			case 1: {
				try {
					if ("9000".equals(status)) {
						LogUtils.writeLog_pay(UniPay.getContext(pay), "", "1",
								"支付宝控件支付成功", "true");
						((Activity) UniPay.getContext(pay)).runOnUiThread(new SmsSupportCheckTask(this));
					} else {
						LogUtils.writeLog_pay(UniPay.getContext(pay), "", "3", memo,
								"true");
						UniPay.payFail(pay, memo);
					}
				} catch (Exception e) {
					LogUtils.writeLog_pay(UniPay.getContext(pay), "", "3", "支付失败",
							"true");
					((Activity) UniPay.getContext(pay)).runOnUiThread(new PayFailToastRunnable(this));
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
