/*
 * Handles the response to a registration request started from OtherPayLostPersonalMessage. The
 * stream is parsed through UniPay into a DataAdapter, and the first row of its "register" table
 * gives result, desc and Usertype, which are stored in the dialog as a RegisterBean. Result 0 logs
 * in with the phone and password the dialog holds, 13 posts RegisteredLoginRunnable, and any other
 * code posts RegisterFailRunnable. UI changes go through runOnUiThread, so the dialog's context
 * must be an Activity or the cast throws.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.util.Log;

import com.teltavik.beans.RegisterBean;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class RegisterResponseListener implements AsyncMultimode.RequestListener {
	final OtherPayLostPersonalMessage message;

	RegisterResponseListener(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public void onComplete(InputStream stream) {
		((Activity) OtherPayLostPersonalMessage
				.getContext(this.message)).runOnUiThread(new RegisterStartRunnable(
				this));
		if (stream == null) {
			((Activity) OtherPayLostPersonalMessage
					.getContext(this.message)).runOnUiThread(new RegisterFailedTask(
					this));
			return;
		}
		DataAdapter dataAdapter = UniPay.getInstance()
				.getDataFromInputStream(stream);
		if (dataAdapter == null) {
			((Activity) OtherPayLostPersonalMessage
					.getContext(this.message)).runOnUiThread(new RegisterFailedRunnable(
					this));
			return;
		}
		try {
			((Activity) OtherPayLostPersonalMessage
					.getContext(this.message)).runOnUiThread(new RegisterStartRunnable(
					this));
			// An empty register table makes elementAt(0) throw, and the catch below turns that
			// into RegisterFailedRunnable.
			WoRowData rowData = DataUtil.getTableData(
					dataAdapter, "register").rows.elementAt(0);
			int i = DataUtil.getInt(rowData, "result");
			String str = DataUtil.getString(rowData, "desc");
			int j = DataUtil.getInt(rowData, "Usertype");

			Log.v("xyf", "result:" + i + ";desc:" + str + ";Usertype:" + j);

			OtherPayLostPersonalMessage.setRegisterBean(this.message,
					new RegisterBean(i, str, j));
			if (i == 0) {
				// doLogin runs on the calling thread, not through runOnUiThread.
				OtherPayLostPersonalMessage.doLogin(this.message,
						OtherPayLostPersonalMessage.getPhoneNumber(this.message),
						OtherPayLostPersonalMessage.getPassword(this.message));
				return;
			}
			if (i == 13) {
				((Activity) OtherPayLostPersonalMessage
						.getContext(this.message))
						.runOnUiThread(new RegisteredLoginRunnable(
								this));
				return;
			}
			((Activity) OtherPayLostPersonalMessage
					.getContext(this.message)).runOnUiThread(new RegisterFailRunnable(
					this));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			((Activity) OtherPayLostPersonalMessage
					.getContext(this.message)).runOnUiThread(new RegisterFailedRunnable(
					this));
		}
	}

	@Override
	public void onError(Exception e) {
		// On a transport error the progress dialog is dismissed here before the failure task is
		// posted.
		UniPay.getInstance().DismissProgressDialog();
		((Activity) OtherPayLostPersonalMessage
				.getContext(this.message)).runOnUiThread(new RegisterFailedTask(
				this));
	}
}
