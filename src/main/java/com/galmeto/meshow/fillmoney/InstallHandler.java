/*
 * Handles the download-complete message for the shared AlipayPluginUpdater: it unregisters the
 * updater's message session, closes its progress dialog, makes the downloaded APK readable and
 * starts the system package installer on it. Failures are caught and shown as a toast.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MeshowUtils;

/** 下载完成事件 */
final class InstallHandler extends Handler {

	/**
	 * Shared updater whose session key, progress dialog and context this handler uses and clears.
	 */
	private AlipayPluginUpdater task;

	InstallHandler(AlipayPluginUpdater task) {
		super();
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// Only what == 1 does any work; every message is still passed to super afterwards.
			switch (msg.what) {
			case 1:
				// 下载完成后直接启动安装对话框

				if (task.sessionKey != null) {
					// Unregistered once, then nulled so a second message skips this.
					MessageDispatcher.getInstance().unregister(task.sessionKey);
					task.sessionKey = null;
				}
				
				// 关闭下载进度框
				try {
					// Own try block so a failure while closing the dialog does not stop the
					// install.
					if (task.progressDialog != null) {
						task.progressDialog.dismiss();
						task.progressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Mode 644 lets the owner read and write and everyone else read, so the installer
				// process can open the file.
				MeshowUtils.chmod("644", AppConfig.tempApkPath); // 更改apk读取权限
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because the updater's context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + AppConfig.tempApkPath),
						"application/vnd.android.package-archive");
				task.context.startActivity(intent); // 启动安装process
				break;
			}

			super.handleMessage(msg);
		} catch (Exception e) {
			// Any failure in the switch, including a missing installer, ends in this toast instead
			// of a crash.
			e.printStackTrace();
			MeshowUtils.showToast(task.context, "安装失败");
		}
	}
}
