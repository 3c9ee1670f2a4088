/*
 * Retry link on the fans or follows failure text. A click switches to the loading view and
 * requests again by functionTag, asking for page getPageIndex() + 1 from the adapter; if that
 * index is 0, this is page 1, the same as the first load.
 */
package com.galmeto.meshow.main;

import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;

/**
 * “重新加载”按钮的点击事件监听
 */
final class FansRetrySpan extends ClickableSpan {
	private FansOrFollowsHandler handler;

	FansRetrySpan(FansOrFollowsHandler h) {
		this.handler = h;
	}

	@Override
	public void onClick(View widget) {
		this.handler.activity.list.setVisibility(View.GONE);
		this.handler.activity.progress.setVisibility(View.VISIBLE);
		this.handler.activity.errorInfo.setVisibility(View.VISIBLE);
		this.handler.activity.errorInfo.setText(R.string.kk_loading);

		if (FansOrFollows.functionTag == 10003004) {
			HttpService.getInstance().requestFriendState(FansOrFollows.userId, handler.activity.adapter
					.getPageIndex() + 1);
		} else if (FansOrFollows.functionTag == 10003003) {
			HttpService.getInstance().requestFriendFlag(FansOrFollows.userId, handler.activity.adapter
					.getPageIndex() + 1, false);
		}

	}
};
