package com.galmeto.meshow.room;

/**
 * The server's video command: 1 pauses the room's video, any other value resumes it.
 */
final class VideoPauseAction implements Runnable {
	private ChatRoom room;
	private int action;

	VideoPauseAction(ChatRoom room, int action) {
		this.room = room;
		this.action = action;
	}

	@Override
	public final void run() {
		if (action == 1)
			room.videoChatLayout.onClose();
		else
			room.videoChatLayout.onOpen();
	}
}
