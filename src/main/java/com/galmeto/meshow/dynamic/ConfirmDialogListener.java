/*
 * Handles the positive button of the dialog built by UserDynamicNew.showConfirmDialog, branching
 * on the action id given at construction and reading that activity's package-private imagePath and
 * progressDialog directly.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

import com.galmeto.meshow.R;
import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.transfer.UploadTask;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;

final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener{
	private UserDynamicNew activity;
	private int action;
	ConfirmDialogListener(UserDynamicNew udn,int i){
		activity = udn;
		action = i;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		// Actions 23 and 24 behave the same: close the dialog, then close the activity.
		case 23:
			dialog.dismiss();
			activity.finish();
			break;
		case 24:
			dialog.dismiss();
			activity.finish();
			break;
		case 25:
			dialog.dismiss();
			activity.progressDialog.setMessage(activity.getResources().getString(R.string.kk_dynamic_submiting));
			activity.progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so Back can't hide the spinner while the upload is being queued.
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
			File file = new File(activity.imagePath);
			if(file != null && file.exists()){
				UploadTask uploadTask = new UploadTask(file.getAbsolutePath(), 3);
				UploadManager.getInstance().addTask(uploadTask);
			}else{
				// When the file is missing, the spinner that was just shown is dismissed again
				// before the toast appears.
				activity.progressDialog.dismiss();
				MeshowUtils.showToast(activity, R.string.kk_error_file_not_found);
			}
			break;

		default:
			break;
		}	
	}
}
