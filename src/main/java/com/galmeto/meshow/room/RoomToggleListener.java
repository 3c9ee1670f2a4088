/*
 * Click listener that, while the session's first-gift flag is set, clears that flag and hides the
 * room's hint layer.
 */
package com.galmeto.meshow.room;

import android.view.View;

import com.galmeto.meshow.UserSession;

/**
 * 点击后,隐藏首次送礼的提示.
 * 
 */
final class RoomToggleListener implements View.OnClickListener {

	/**
	 * 构造方法.
	 * 
	 * @param room
	 *            媒体房间
	 */
	RoomToggleListener(ChatRoom room) {
		super();
		this.room = room;
	}

	/**
	 * 房间.
	 */
	private ChatRoom room;

	@Override
	public final void onClick(View v) {
		// Later clicks find the flag cleared and do nothing.
		if (UserSession.getInstance().isChatRoomGiftFirst()) {
			UserSession.getInstance().setChatRoomGiftFirst(
					false);
			this.room.hitLayer.setVisibility(View.GONE);
		}
	}
}
