/*
 * Handles clicks on the positive button of a server-sent tips dialog: it dismisses the dialog and,
 * if the map's "positiveUrl" entry is non-empty, starts RoomActivities for a result with that URL
 * and the room id.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

final class PositiveUrlClickListener implements View.OnClickListener {

	private RoomMessageHandler handler;
	private HashMap params;
	private Dialog dialog;
	
	PositiveUrlClickListener(RoomMessageHandler handler, HashMap params, Dialog dialog) {
		this.handler = handler;
		this.params = params;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		String url = (String) params.get("positiveUrl");
		// The dialog is dismissed first, so it closes even when the URL is empty and nothing is
		// launched.
		dialog.dismiss();

		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(handler.room, RoomActivities.class);
			intent.putExtra("url", url);
			intent.putExtra("roomid", handler.room.roomId);
			if (handler.room.videoChatLayout != null)
				handler.room.videoChatLayout.setVideoDisableWhenPaused(true);
			handler.room.startActivityForResult(intent, 4);
		}
	}
}
