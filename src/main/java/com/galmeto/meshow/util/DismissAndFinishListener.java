/*
 * Dismisses the clicked dialog, then finishes the stored context if that context is an Activity. A
 * null context or a non-Activity context only closes the dialog.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message box onclick listener class
 */
final class DismissAndFinishListener implements DialogInterface.OnClickListener {
	
	private Context context;
	
	DismissAndFinishListener(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		if (context != null && context instanceof Activity) {
			((Activity)context).finish(); // 销毁dlg并关闭当前页面
		}
	}
}
