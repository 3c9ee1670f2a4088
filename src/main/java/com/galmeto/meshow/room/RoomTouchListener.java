/*
 * Touch callback for the room's popup that treats a touch over the visible back button as a
 * back-button click.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopTouchListener;

final class RoomTouchListener implements PopTouchListener {
	private ChatRoom room;

	RoomTouchListener(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final boolean onTouch(float x, float y) {
		String positionInfo = "x=" + x + " ,y=" + y;
		if (room.backButton != null && room.backButton.isShown()) {
			int[] location = null;
			// The button's screen position is measured once and cached in its tag, so later
			// touches reuse it without measuring again.
			if (room.backButton.getTag() == null) {
				location = new int[2];
				room.backButton.getLocationOnScreen(location);
				room.backButton.setTag(location);
			} else {
				location = (int[]) room.backButton.getTag();
			}
			int width = room.backButton.getWidth();
			int height = room.backButton.getHeight();
			// 触点落在返回按钮区域内
			if (x > location[0] && x < (location[0] + width)
					&& y > location[1] && y < (location[1] + height)) {
				// Edges are excluded; e.g. with the button at x 0 and width 100, x 50 hits but x 0
				// and x 100 do not. The popup is hidden and true returned to consume the touch.
				room.onRoomBackBtnClick(null);
				room.popLayout.hide();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
