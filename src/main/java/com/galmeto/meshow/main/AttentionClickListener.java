/*
 * Sends a follow or unfollow request for the name card's user and shows the card's shared progress
 * dialog with a matching message while the request runs.
 */
package com.galmeto.meshow.main;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;

/**
 * 添加/取消关注点击事件监听器
 */
final class AttentionClickListener implements View.OnClickListener {

	private NameCard nameCard;
	private ImageView imageView;

	AttentionClickListener(NameCard nameCard, ImageView imageView) {
		this.nameCard = nameCard;
		this.imageView = imageView;
	}

	@Override
	public final void onClick(View v) {

		// Follow is chosen when the image view is visible or the session does not list this user
		// as followed; unfollow runs only when the view is hidden and the user is already
		// followed.
		if (imageView.getVisibility() == View.VISIBLE || !UserSession.getInstance().isFollowed(nameCard.userId)) { // 图标显示心型，显示“添加关注”
			nameCard.uploadDialog.setMessage(this.nameCard.getString(R.string.kk_add_attention_ing));
			HttpService.getInstance().requestFollowFriend(nameCard.userId);
		} else { // 图标显示X型，显示“取消关注”
			HttpService.getInstance().requestCancelFollow(nameCard.userId);
			nameCard.uploadDialog.setMessage(this.nameCard.getString(R.string.kk_cancel_attention_ing));
		}
		this.nameCard.uploadDialog.show();
	}

}
