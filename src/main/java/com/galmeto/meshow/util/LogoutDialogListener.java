/*
 * Confirm handler for a logout dialog. It clears the session token, then starts the main activity
 * with FLAG_ACTIVITY_CLEAR_TOP so the activities above it are removed.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galmeto.meshow.UserSession;

/**
 * @ClassName: LogoutDialogListener
 * @Description: 用于登出并返回主页面
 */
final class LogoutDialogListener implements DialogInterface.OnClickListener {

	private Activity activity;
	
	/**
	 * 构造函数
	 * @param activity
	 */
	LogoutDialogListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialogInterface, int i) {
		// The token is cleared first, so it stays cleared even when the activity class cannot be
		// loaded.
		UserSession.getInstance().setToken((String) null);

		Intent intent;
		try {
			// The target class is loaded by name; if loading fails, the handler returns without
			// navigating.
			intent = new Intent(this.activity, Class.forName("com.galmeto.meshow.main.MainActivity"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(intent);

		return;
	}

	
}
