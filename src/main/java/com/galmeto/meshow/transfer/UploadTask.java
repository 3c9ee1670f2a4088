package com.galmeto.meshow.transfer;

import android.app.ProgressDialog;

import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.util.MessageListener;

/**
 * 上传任务: a file and its upload type (0 avatar, 2 name-card photo, 3 dynamic picture).
 * UploadThread reports message 204 with this task to listener, or to every dispatcher listener
 * when listener is null.
 */
public final class UploadTask {
	public String path;
	public int type;
	/** same value as type */
	public int uploadType;
	public UploadStatus status = UploadStatus.STAND_BY;
	public MessageListener listener;
	/** shows the progress; callers set one of the two names */
	public ProgressDialog progressDialog, dialog;
	/** the uploaded photo, under the three names callers read; null until the upload succeeds */
	public PhotoInfo result, data, uploadResult;

	public UploadTask(String path, int type) {
		this.path = path;
		this.type = type;
		this.uploadType = type;
	}

	/**
	 * Tasks are equal when path and type match. A task with a null path never equals anything.
	 */
	@Override
	public final boolean equals(Object o) {
		return (o instanceof UploadTask) && path != null && path.equals(((UploadTask) o).path)
				&& type == ((UploadTask) o).type;
	}
}
