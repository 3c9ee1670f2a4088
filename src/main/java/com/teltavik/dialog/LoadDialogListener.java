/*
 * Handles the reply to a get-password request and shows the outcome as a toast on the UI thread
 * through runOnUiThread. A null stream or onError gives one toast, unreadable data another, and a
 * missing table, row or column a third. On success the desc text is stored and this object is
 * posted as the runnable.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.teltavik.net.AsyncMultimode;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;

import java.io.InputStream;

/**
 * 获取密码请求的回复：表 getpasswd 的 desc 提示给用户
 */
class LoadDialogListener implements AsyncMultimode.RequestListener, Runnable {

	final LoadDialog dialog;
	/**
	 * Written on the calling thread just before this object is posted, then read in run.
	 */
	private String desc;

	LoadDialogListener(LoadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onComplete(InputStream is) {
		// The dialog's context must be an Activity, or this cast throws.
		Activity activity = (Activity) LoadDialog.getContext(dialog);
		if (is == null) {
			activity.runOnUiThread(new LoadFetchFailToast(this));
			return;
		}
		DataAdapter data = UniPay.getInstance().getDataFromInputStream(is);
		if (data == null) {
			activity.runOnUiThread(new ParseDataFailedRunnable(this));
			return;
		}
		try {
			// Any exception here, such as elementAt(0) on an empty rows vector, is caught and
			// leads to the parse-failure toast.
			desc = DataUtil.getString(DataUtil.getTableData(data, "getpasswd").rows.elementAt(0), "desc");
			activity.runOnUiThread(this);
		} catch (Exception e) {
			activity.runOnUiThread(new ParsePasswordFailToastRunnable(this));
		}
	}

	/**
	 * A network error gives the same toast as a null stream.
	 */
	@Override
	public void onError(Exception e) {
		((Activity) LoadDialog.getContext(dialog)).runOnUiThread(new LoadFetchFailToast(this));
	}

	@Override
	public void run() {
		Toast.makeText(LoadDialog.getContext(dialog), desc, Toast.LENGTH_SHORT).show();
	}
}
