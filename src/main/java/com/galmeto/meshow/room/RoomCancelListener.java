/*
 * Dialog cancel listener that finishes the room, so cancelling its dialog also leaves the room.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class RoomCancelListener implements DialogInterface.OnCancelListener {

	private ChatRoom room;

	RoomCancelListener(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.room.finish();
	}
}
