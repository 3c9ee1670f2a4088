package com.galmeto.meshow.room;

import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.room.webkit.WebViewProcesser;

/**
 * The chat page calls this on its own thread, so the tap goes to the handler.
 */
final class PersonClickListener implements WebViewProcesser.OnPersonClickListner {
	private PersonClickHandler handler;
	private int isPrivate;

	PersonClickListener(PersonClickHandler handler, int isPrivate) {
		this.handler = handler;
		this.isPrivate = isPrivate;
	}

	@Override
	public final void onClick(int userId, String userName) {
		handler.obtainMessage(0, isPrivate, 0, new RoomMember(userId, userName)).sendToTarget();
	}
}
