package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;

/**
 * Logs in to the live server again with the session's open-platform account; the result
 * (10001013) reconnects the room.
 */
final class LoginRetryClickListener implements DialogInterface.OnClickListener {
	private ChatRoom room;

	LoginRetryClickListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		room.loadingDialog.setMessage(room.getString(R.string.kk_room_login));
		room.loadingDialog.show();
		HttpService.getInstance().requestLogin(UserSession.getInstance().getOpenPlatform(),
				UserSession.getInstance().getUid());
	}
}
