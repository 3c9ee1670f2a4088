/*
 * Dialog button listener that finishes the activity given at construction when clicked, and does
 * nothing if that activity was null.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 如果activity存在,关闭activity.
 * 
 */
public final class ActivityFinishIfAliveListener implements DialogInterface.OnClickListener {

	/**
	 * activity.
	 */
	private Activity activity;

	/**
	 * 构造方法.
	 * 
	 * @param activity
	 *            要关闭的界面
	 */
	public ActivityFinishIfAliveListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null activity turns the click into a no-op instead of a NullPointerException.
		if (activity != null && activity instanceof Activity) {
			activity.finish();
		}
	}
}
