/*
 * Acts as a retry button: it shows the loading dialog and reconnects the room socket, unless a
 * room info fetch is already running.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.R;

/**
 * Fetches the room socket again after the room info failed.
 */
final class SocketRetryClickListener implements DialogInterface.OnClickListener {
	private ChatRoom room;

	SocketRetryClickListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// If a fetch is still running, a tap does nothing, so repeated taps start no second
		// connection and open no second loading dialog.
		if (!RoomInfoFetcher.isRunning()) {
			room.loadingDialog.setMessage(room.getString(R.string.kk_room_getting_socket));
			room.loadingDialog.show();
			room.connectSocket();
		}
	}
}
