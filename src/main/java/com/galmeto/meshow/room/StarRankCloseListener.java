/*
 * Click listener that finishes the star rank screen it was built with.
 */
package com.galmeto.meshow.room;

import android.view.View;

/**
 * 排行榜关闭.
 * 
 */
final class StarRankCloseListener implements View.OnClickListener {

	/**
	 * 关闭的界面.
	 */
	private RoomStarRankActivity activity;

	/**
	 * 构造器.
	 * 
	 * @param activity
	 *            界面.
	 */
	StarRankCloseListener(RoomStarRankActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
