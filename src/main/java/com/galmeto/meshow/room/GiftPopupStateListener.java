/*
 * Connects the gift pop-up's "gift sent" callback to the room, so the room's shared pop-up layout
 * is dismissed afterwards.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopLayoutActionListener;

/**
 * The gift went out: the pop-up closes.
 */
final class GiftPopupStateListener implements PopLayoutActionListener {

	private ChatRoom room;

	GiftPopupStateListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onPopLayoutAction() {
		room.popLayout.dismiss();
	}
}
