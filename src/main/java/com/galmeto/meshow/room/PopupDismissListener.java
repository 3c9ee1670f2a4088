/*
 * When the room's popup window is dismissed, posts an empty message with what 112 to the room's UI
 * handler.
 */
package com.galmeto.meshow.room;

import android.widget.PopupWindow;

/**
 * 弹出的窗口消失后的动作.
 * 
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {

	/**
	 * 房间.
	 */
	private ChatRoom room;
	
	/**
	 * 构造方法.
	 */
	PopupDismissListener(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final void onDismiss() {
		room.uiHandler.sendEmptyMessage(112);
	}

}
