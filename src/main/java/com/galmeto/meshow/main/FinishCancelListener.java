/*
 * Closes the name card activity when the dialog it is attached to is cancelled, for example with
 * the back key.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;

/**
 * 对话框取消时关闭页面
 */
final class FinishCancelListener implements DialogInterface.OnCancelListener {

	private NameCard	nameCard;

	FinishCancelListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.nameCard.finish();
	}

}
