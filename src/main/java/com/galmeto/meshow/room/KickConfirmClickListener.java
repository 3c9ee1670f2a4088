package com.galmeto.meshow.room;

import android.content.DialogInterface;

/**
 * OK of the kick confirmation: sends the prepared kick message.
 */
final class KickConfirmClickListener implements DialogInterface.OnClickListener {

	private ChatRoom room;
	private String message;

	KickConfirmClickListener(ChatRoom room, String message) {
		this.room = room;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		room.socketManager.sendMessage(message);
	}
}
