/*
 * Handles the confirming button of a dialog by showing a non-cancelable progress dialog and
 * queuing a download of cardType into AppConfig.tempApkPath. The progress dialog is stored on the
 * shared AlipayPluginUpdater, where InstallHandler later dismisses it once the download-complete
 * message arrives.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.util.MeshowUtils;

/** 对话框按钮事件 */
final class AlipayPluginDownloadListener implements DialogInterface.OnClickListener {

	/**
	 * Shared updater that receives the progress dialog, so the install handler can close it later.
	 */
	private AlipayPluginUpdater task;
	private Context context;
	private String cardType;

	/**
	 * All three arguments are kept as given and used only when the button is clicked.
	 */
	AlipayPluginDownloadListener(AlipayPluginUpdater update, Context context, String cardType) {
		this.task = update;
		this.context = context;
		this.cardType = cardType;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 显示下载进度
		// 设置不响应Cancel事件，下载过程中不能取消
		task.progressDialog = MeshowUtils.showProgressDialog(context, null,
				context.getString(R.string.alipay_plugin_confirm_downloading), false, false);

		// 下载ALIPLUGIN
		DownloadTask task = new DownloadTask(cardType, AppConfig.tempApkPath);

		// From this point the local DownloadTask named task hides the updater field, so the
		// updater can no longer be reached in this method.
		DownloadManager.getInstance().addTask(task);
	}
}
