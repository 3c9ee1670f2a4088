/*
 * Applies the two view outcomes that MulChatView posts by message code. One shows the chat list
 * over its background. The other hides the list and progress bar and cross-fades the background.
 * Because the views change only here, background threads can post these messages instead of
 * touching the views themselves.
 */
package com.galmeto.meshow.room.mode;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.meshow.R;

final class MulChatHandler extends Handler {

	private MulChatView chatView;
	
	MulChatHandler(MulChatView view) {
		// The no-argument Handler constructor binds to the looper of the thread that creates it.
		// MulChatView creates this handler in its constructor, so that thread is where these view
		// updates run.
		super();
		chatView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case MulChatView.MESSAGE_SHOW_CHATLIST:
			chatView.progressBar.setVisibility(View.GONE);
			chatView.chatList.setVisibility(View.VISIBLE);
			chatView.rootView.setBackgroundResource(R.drawable.kk_room_mulchat_bg);
			break;
		case MulChatView.MESSAGE_NO_MSG:
			chatView.progressBar.setVisibility(View.GONE);
			chatView.chatList.setVisibility(View.GONE);
			TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
					chatView.context.getResources().getDrawable(R.drawable.kk_room_mulchat_bg),
					chatView.context.getResources() .getDrawable(R.drawable.kk_no_video_thumb)});
			chatView.rootView.setBackgroundDrawable(transition);
			// Fades over 600 ms from the chat background to R.drawable.kk_no_video_thumb.
			transition.startTransition(600);
			break;
		}
	}
	
	
}
