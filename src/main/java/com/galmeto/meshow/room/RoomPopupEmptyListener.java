/*
 * Room popup empty listener that declares no members and ignores its room.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopEmptyListener;

final class RoomPopupEmptyListener implements PopEmptyListener {

	RoomPopupEmptyListener(ChatRoom room) {
		super();
	}
}
