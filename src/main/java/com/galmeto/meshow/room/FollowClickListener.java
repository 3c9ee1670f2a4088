package com.galmeto.meshow.room;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 关注或取消关注的点击动作.
 * 
 */
final class FollowClickListener implements View.OnClickListener {

	/**
	 * 房间.
	 */
	private ChatRoom room;

	FollowClickListener(ChatRoom room) {
		super();
		this.room = room;
	}

	@Override
	public final void onClick(View v) {
		// 自己不能关注自己
		if (room.roomId == UserSession.getInstance()
				.getUserId()) {
			MeshowUtils.showToast(room,
					R.string.kk_attention_self);
			return;
		}
		// isFollowed picks the direction: true cancels the follow, false follows, with roomId as
		// the target in both cases.
		if (UserSession.getInstance()
				.isFollowed(room.roomId)) {
			HttpService.getInstance().requestCancelFollow(
					room.roomId);
		} else {
			// 关注用户
			HttpService.getInstance().requestFollowFriend(
					room.roomId);
		}
	}
}
