/*
 * Clickable span for the rank error text; clicking it asks the rank screen to load the ranking
 * again.
 */
package com.galmeto.meshow.room;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文本,点击后则重新加载数据.
 * 
 */
final class RetryClickableSpan extends ClickableSpan {

	/**
	 * 操作.
	 */
	private RoomStarRankHandler handler;

	/**
	 * 构造方法.
	 * 
	 * @param h
	 */
	RetryClickableSpan(RoomStarRankHandler h) {
		super();
		this.handler = h;
	}

	@Override
	public final void onClick(View widget) {
		handler.activity.loadRank();
	}

}
