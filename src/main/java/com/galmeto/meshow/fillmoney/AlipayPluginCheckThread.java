/*
 * Background thread that asks the updater for a plugin newer than version 1.0.0, then shows the
 * update dialog or, on a null result, a failure toast.
 */
package com.galmeto.meshow.fillmoney;

import android.os.Looper;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

final class AlipayPluginCheckThread extends Thread {
	
	private AlipayActivity activity;
	private AlipayPluginUpdater checker;
	
	AlipayPluginCheckThread(AlipayActivity activity, AlipayPluginUpdater updater) {
		super();
		this.activity = activity;
		this.checker = updater;
	}
	
	@Override
	public void run() {
		String version = null;
		
		// 以插件版本1.0.0检查更新
		version = checker.checkForUpdate("1.0.0");
		if (version != null) {
			// prepare gives this worker thread a Looper for the toast or dialog; loop then blocks
			// here serving its messages.
			Looper.prepare();
			checker.showUpdateDialog(activity, version, false);
			Looper.loop();
		} else {
			Looper.prepare();
			MeshowUtils.showToast(activity, R.string.alipay_plugin_check_failed);
			Looper.loop();
		}
	}
}
