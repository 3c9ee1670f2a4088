/*
 * Cancel-button listener for the no-car dialog that only dismisses that dialog; the presenter
 * argument is not kept.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.View;

final class NoCarDismissListener implements View.OnClickListener {

	private Dialog dialog;

	NoCarDismissListener(NoCarDialogPresenter presenter, Dialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}
