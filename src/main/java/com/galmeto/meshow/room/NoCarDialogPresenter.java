/*
 * Shows the room's dialog for a user without a car, with a button to the shop and a cancel button.
 * showNoCarDialog first dismisses whatever dialog the room holds in alertDialog, then builds a new
 * one from the layout and stores it back there, so through that field the room keeps at most one
 * such dialog open. The OK button goes to NoCarShopClickListener and cancel to
 * NoCarDismissListener, and both close this same dialog.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.poplayout.NoCarCallback;

final class NoCarDialogPresenter implements NoCarCallback {

	/**
	 * Package-visible so the shop listener can launch the shop from this room.
	 */
	final ChatRoom room;

	NoCarDialogPresenter(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final void showNoCarDialog() {
		if (room.alertDialog != null) {
			room.alertDialog.dismiss();
		}
		Dialog dialog = new Dialog(room, R.style.Theme_KKDialog);
		// Touches outside are ignored, so one of the two buttons must be used, though the back key
		// can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(room);
		View noCarLayout = inflater.inflate(
				R.layout.kk_no_car_and_buy, null);
		Button okBtn = (Button) noCarLayout
				.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new NoCarShopClickListener(
				NoCarDialogPresenter.this, dialog));
		Button cancelBtn = (Button) noCarLayout
				.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new NoCarDismissListener(
				NoCarDialogPresenter.this, dialog));
		dialog.setContentView(noCarLayout);
		dialog.show();
		room.alertDialog = dialog;
	}

}
