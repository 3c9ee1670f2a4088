/*
 * Cancelling the dialog this listener is set on cancels the captured upload task through the
 * UploadManager singleton.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.DialogInterface;

import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.transfer.UploadTask;

final class CancelListener implements DialogInterface.OnCancelListener {

	private UploadTask request;

	CancelListener(MyNameCardEdit edit, UploadTask uploadTask) {
		request=uploadTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		UploadManager.getInstance().cancelTask(request);
	}
}
