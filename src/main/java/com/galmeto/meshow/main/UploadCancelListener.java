/*
 * Cancel handler for the upload progress dialog: it asks UploadManager to cancel the task given at
 * construction and shows the upload-cancelled toast only when cancelTask returns true.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;

import com.galmeto.meshow.R;
import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.transfer.UploadTask;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 上传进度对话框取消事件监听器
 */
final class UploadCancelListener implements DialogInterface.OnCancelListener {

	private NameCard nameCard;
	private UploadTask uploadTask;
	
	UploadCancelListener(NameCard nameCard, UploadTask uploadTask) {
		this.nameCard = nameCard;
		this.uploadTask = uploadTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		if (UploadManager.getInstance().cancelTask(uploadTask)) {
			MeshowUtils.showToast(this.nameCard, R.string.kk_upload_cancel);
		}

	}

}
