/*
 * Background thread that checks for a plugin update against the given package's versionName, and
 * shows the update dialog with the flag true when a version comes back.
 */
package com.galmeto.meshow.fillmoney;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

final class AlipayPluginPayThread extends Thread {

	private AlipayActivity activity;
	private AlipayPluginUpdater checker;
	private PackageInfo packageInfo;
	
	AlipayPluginPayThread(AlipayActivity activity, AlipayPluginUpdater updater, PackageInfo packageInfo) {
		super();
		this.activity = activity;
		this.checker = updater;
		this.packageInfo = packageInfo;
	}
	
	@Override
	public void run() {
		String version7_0_0 = checker.checkForUpdate(packageInfo.versionName);
		
		// Unlike the check thread, null and empty results both count as no update, and they are
		// only logged.
		if (!TextUtils.isEmpty(version7_0_0)) {
			Looper.prepare();
			checker.showUpdateDialog(activity, version7_0_0, true);
			Looper.loop();
		} else {
			Log.d(AlipayActivity.TAG, "No plugin update available");
		}
	}

}
