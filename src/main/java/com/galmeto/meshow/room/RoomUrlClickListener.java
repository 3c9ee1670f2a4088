package com.galmeto.meshow.room;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.webkit.WebViewProcesser;

/**
 * A link tapped in the chat views opens from the room; the video only pauses its picture meanwhile.
 */
final class RoomUrlClickListener implements WebViewProcesser.OnUrlClickListner {
	private ChatRoom room;

	RoomUrlClickListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onClick(String url) {
		room.videoChatLayout.setVideoDisableWhenPaused(true);
		ApiRequests.openRoomLink(room, url, room.roomId);
	}
}
