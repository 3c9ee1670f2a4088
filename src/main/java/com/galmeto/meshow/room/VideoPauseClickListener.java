/*
 * Click listener that sets the room's video to stop while paused; the room's video layout must
 * exist.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class VideoPauseClickListener implements View.OnClickListener {

	private ChatRoom room;

	VideoPauseClickListener(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final void onClick(View v) {
		room.videoChatLayout.setVideoDisableWhenPaused(true);
	}
}
