package com.galmeto.meshow.room;

import android.view.animation.Animation;

/**
 * At the end of the chat bar's slide in or out: sets its visibility and clears the animating flag.
 */
final class ChatBarAnimListener implements Animation.AnimationListener {
	private ChatRoom room;
	private int visibility;

	ChatBarAnimListener(ChatRoom room, int visibility) {
		this.room = room;
		this.visibility = visibility;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (visibility == android.view.View.VISIBLE)
			room.chatBarView.setVisibility(visibility);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		room.chatBarView.setVisibility(visibility);
		ChatRoom.resetChatBarAnimating(room, false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
