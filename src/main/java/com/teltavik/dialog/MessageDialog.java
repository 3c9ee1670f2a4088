/*
 * Handles the reply to a verification-code request for PersonalMessage and posts a toast on its
 * Activity's UI thread. A null stream, unreadable data and a network error each lead to a failure
 * runnable. Otherwise the desc of the first vercode row is shown.
 */
package com.teltavik.dialog;

import android.app.Activity;

import com.teltavik.net.AsyncMultimode;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;

import java.io.InputStream;

/**
 * 获取验证码请求的回复：表 vercode 的 desc 提示给用户
 */
class MessageDialog implements AsyncMultimode.RequestListener {

	final PersonalMessage personalMessage;

	MessageDialog(PersonalMessage personalMessage) {
		this.personalMessage = personalMessage;
	}

	@Override
	public void onComplete(InputStream is) {
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) PersonalMessage.getContext(personalMessage);
		if (is == null) {
			activity.runOnUiThread(new ProfileFetchFailToast(this));
			return;
		}
		DataAdapter data = UniPay.getInstance().getDataFromInputStream(is);
		if (data == null) {
			activity.runOnUiThread(new ParseErrorToastRunnable(this));
			return;
		}
		try {
			// The desc is passed into the runnable's constructor, so no field is shared between
			// threads. A missing table, row or column throws and is caught below.
			activity.runOnUiThread(new ShopUserNoticeRunnable(this, DataUtil.getString(DataUtil.getTableData(data, "vercode").rows.elementAt(0), "desc")));
		} catch (Exception e) {
			activity.runOnUiThread(new ParseErrorToastRunnable(this));
		}
	}

	/**
	 * Errors use a different runnable from the null-stream case.
	 */
	@Override
	public void onError(Exception e) {
		((Activity) PersonalMessage.getContext(personalMessage)).runOnUiThread(new VerifyCodeFailedRunnable(this));
	}
}
