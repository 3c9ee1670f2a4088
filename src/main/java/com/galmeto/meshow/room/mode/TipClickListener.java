/*
 * Handles taps on the message tip. It posts message 3 to the adapter's handler with the index of
 * the last row, then hides the tip if it is showing.
 */
package com.galmeto.meshow.room.mode;

import android.os.Message;
import android.util.Log;
import android.view.View;

final class TipClickListener implements View.OnClickListener {

	private MulChatView chatView;
	
	TipClickListener(MulChatView view) {
		chatView = view;
	}
	
	@Override
	public final void onClick(View v) {
		Log.d(MulChatView.TAG, "setSelection");
		Message msg = chatView.adapter.handler.obtainMessage(3);
		// Index of the last row; for example, 12 messages give 11 and an empty adapter gives -1.
		msg.arg1 = chatView.adapter.getCount() - 1;
		chatView.adapter.handler.sendMessage(msg);
		Log.d(MulChatView.TAG, "adapter.setLastPosition");
		if (chatView.msgTip.isShown()) {
			chatView.msgTip.setVisibility(View.GONE);
		}
	}

}
