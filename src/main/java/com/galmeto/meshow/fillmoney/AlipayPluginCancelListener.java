/*
 * Dialog click listener whose constructor stores nothing and whose onClick body is empty, so
 * pressing its button runs no code here.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

/** 对话框按钮事件 */
final class AlipayPluginCancelListener implements DialogInterface.OnClickListener {

	AlipayPluginCancelListener(AlipayPluginUpdater update) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
