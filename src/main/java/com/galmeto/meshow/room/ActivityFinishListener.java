/*
 * Dialog button listener that closes the screen passed to its constructor when a dialog button it
 * is attached to is clicked.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 在对话框点击后, 做页面关闭操作.
 * 
 */
public final class ActivityFinishListener implements DialogInterface.OnClickListener {

	/**
	 * 页面.
	 */
	private Activity activity;

	/**
	 * 构造方法.
	 * 
	 * @param activity
	 *            页面
	 */
	public ActivityFinishListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null activity makes the click do nothing here.
		if (activity != null) {
			activity.finish();
		}
	}
}
