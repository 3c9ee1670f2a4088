/*
 * OK-button listener for the no-car dialog that closes it and opens the shop from the room,
 * expecting a result.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galmeto.meshow.shop.Shop;

final class NoCarShopClickListener implements View.OnClickListener {

	private Dialog dialog;
	private NoCarDialogPresenter presenter;

	NoCarShopClickListener(NoCarDialogPresenter presenter, Dialog dialog) {
		super();
		this.presenter = presenter;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		Intent mintent = new Intent(presenter.room, Shop.class);
		// 商店中座驾所在的标签页
		mintent.putExtra("tabIdx", 1);
		// Video is set to stop while the room is paused, before the shop covers the room; this is
		// skipped when the room has no video layout.
		if (presenter.room.videoChatLayout != null) {
			presenter.room.videoChatLayout.setVideoDisableWhenPaused(true);
		}
		// Request code 2 identifies this launch in the room's result callback.
		presenter.room.startActivityForResult(mintent, 2);
	}
}
