package com.galmeto.meshow.room;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.poplayout.GiftDeniedListener;

/**
 * The picked gift is for other users: the dialog that tells whom and how to become one.
 */
final class GiftPopupSelectListener implements GiftDeniedListener {

	private ChatRoom room;

	GiftPopupSelectListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onGiftDenied(int belong) {
		ApiRequests.createGiftBelongsDialog(room, belong, room.roomId);
	}
}
