/*
 * Runs list refreshes on the handler's thread. Message 1 copies the layout's total, loaded and
 * item counts and its member list into the adapter; all other message codes are ignored.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;

final class RoomMemLayoutHandler extends Handler {
	
	private RoomMemLayout layout;
	
	RoomMemLayoutHandler(RoomMemLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1:// 刷新成员列表
			layout.adapter.setMembers(layout.totalCount, layout.loadedCount, layout.tempItemCount, layout.members);
			break;

		default:
			break;
		}
	}
}
