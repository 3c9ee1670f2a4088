package com.galmeto.meshow.room;

import android.widget.CompoundButton;

/**
 * The tool pop-up's video box: off pauses the video, on plays it again.
 */
final class ToolPopupCheckListener implements CompoundButton.OnCheckedChangeListener {

	private ChatRoom room;

	ToolPopupCheckListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked)
			room.videoChatLayout.onOpen();
		else
			room.videoChatLayout.onClose();
	}
}
