/*
 * Caches the views of one member row so a recycled row can be rebound without repeated lookups.
 * The adapter fills every field when it inflates the row and stores the holder as the row's tag.
 * The constructor ignores its adapter argument.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RoomMemViewHolder {

	View userView;
	View loadMoreView;
	View guestView;

	ImageView avatarIcon;// 头像
	ImageView actorLevelIcon;// 主播等级
	TextView nameView;// 用户名

	ImageView richLevelIcon;// 用户等级--财富等级
	ImageView vipIcon; // 贵族标识--vip标识

	View chatView;
	View giftView;
	View userInfoView;
	View kickoutView;
	View shutupView;
	View reportView;
	View actionLayout;

	ImageView platformIcon;
	ImageView identityIcon;
	TextView userIdView;

	ImageView arrowIcon;
	
	TextView guestNameView;

	RoomMemViewHolder(RoomMemAdapter adapter) {
	}
}
