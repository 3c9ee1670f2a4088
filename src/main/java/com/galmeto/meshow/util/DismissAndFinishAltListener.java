/*
 * Dialog button listener that dismisses the dialog. If the stored context is an Activity, it also
 * finishes that Activity; any other context just closes the dialog.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message box onclick listener class
 */
final class DismissAndFinishAltListener implements DialogInterface.OnClickListener {
	
	private Context context;
	
	DismissAndFinishAltListener(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		if (this.context != null && this.context instanceof Activity) {
			((Activity)this.context).finish(); // 销毁dlg并关闭当前页面
		}
	}
}
