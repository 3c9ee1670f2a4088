/*
 * Dialog button listener that opens the login screen, telling it which chat room to come back to,
 * and then finishes the current room screen.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 跳转至登录页面.
 * 
 */
public final class LoginRedirectListener implements DialogInterface.OnClickListener {

	/**
	 * 上下文信息
	 */
	private Context context;

	/**
	 * 点击登录后将返回的聊天房间ID.
	 */
	private int roomId;

	public LoginRedirectListener(Context context, int roomId) {
		super();
		this.context = context;
		this.roomId = roomId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent mIntent = null;
		// The login class is resolved at run time; if it cannot be loaded, the error is printed
		// and nothing is started or finished.
		try {
			// The app's login screen is looked up by class name.
			mIntent = new Intent(context,
					Class.forName("com.ralvifen.mala.ui.Login"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The backClass and roomId extras tell the login screen where to return after login.
		mIntent.putExtra("backClass", "meshow.chatroom");
		String roomInfo = "mRoomId->" + roomId;
		mIntent.putExtra("roomId", roomId);

		context.startActivity(mIntent);

		// Finishes whichever room ChatRoom.currentActivity holds, after login has been started,
		// and skips this when none is recorded.
		if (ChatRoom.currentActivity != null) {
			ChatRoom.currentActivity.finish();
		}
	}

}
