package com.galmeto.meshow.room;

import android.content.DialogInterface;

/**
 * Opens the payment methods from the not-enough-money prompt.
 */
final class FillMoneyClickListener implements DialogInterface.OnClickListener {
	private ChatRoom room;

	FillMoneyClickListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ChatRoom.openPaymentMethods(room);
	}
}
