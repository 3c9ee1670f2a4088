/*
 * Dialog button listener that turns the stored text into a keyword message and sends it through
 * the current room's message manager.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.dynamic.ApiRequests;

final class SendTextListener implements DialogInterface.OnClickListener {

	private String text;

	SendTextListener(AdventureClickHandler clickHandler, String text) {
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Nothing is sent when no room is current.
		if (ChatRoom.currentActivity != null) {
			String msg = ApiRequests.getKeywordMessage(text);
			((ChatRoom) ChatRoom.currentActivity).getMessageManager().sendMessage(msg);
		}
	}
}
