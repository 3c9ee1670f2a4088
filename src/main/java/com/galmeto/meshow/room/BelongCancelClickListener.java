/*
 * Keeps the dialog it is built with and dismisses it on any tap, with no other effect.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the gift-belong dialog.
 */
public final class BelongCancelClickListener implements View.OnClickListener {

	private Dialog dialog;

	public BelongCancelClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
