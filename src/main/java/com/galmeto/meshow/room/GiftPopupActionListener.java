package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopLayoutActionListener;

/**
 * The gift costs more than the balance: first-payment or top-up prompt.
 */
final class GiftPopupActionListener implements PopLayoutActionListener {

	private ChatRoom room;

	GiftPopupActionListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onPopLayoutAction() {
		ChatRoom.showNotEnoughMoney(room);
	}
}
