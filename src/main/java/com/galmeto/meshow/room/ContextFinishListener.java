/*
 * Dialog button listener that finishes its context when that context is an Activity.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 若context也是Activity,同时存在,则关闭.
 * 
 */
public final class ContextFinishListener implements DialogInterface.OnClickListener {
	/**
	 * 上下文.
	 */
	private Context context;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            上下文
	 */
	public ContextFinishListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Null and non-Activity contexts, such as an application context, are skipped, so the
		// click then does nothing here.
		if (context != null && context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
