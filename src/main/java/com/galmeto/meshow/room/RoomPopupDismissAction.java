/*
 * Room popup dismiss callback that declares no members and ignores its room.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopDismissCallback;

final class RoomPopupDismissAction implements PopDismissCallback {

	RoomPopupDismissAction(ChatRoom room) {
		super();
	}
}
