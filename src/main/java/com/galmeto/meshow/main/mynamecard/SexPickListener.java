/*
 * Reverts draftSex to draftUser's current sex and dismisses the dialog, so an unconfirmed pick
 * does not carry over.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.Dialog;
import android.view.View;

final class SexPickListener implements View.OnClickListener {
	private MyNameCardEdit edit;
	private Dialog dialog;

	SexPickListener(MyNameCardEdit edit, Dialog dialog) {
		this.edit = edit;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		edit.draftSex = edit.draftUser.getSex();
		dialog.dismiss();
	}
}
