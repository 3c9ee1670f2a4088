/*
 * Retry link inside the rank error text. A tap puts the screen back into the loading state and
 * sends the same requestUserDetail call as requestRank, for the activity's current userId and
 * rankType.
 */
package com.galmeto.meshow.main.rank;

import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;

final class RetryClickableSpan extends ClickableSpan {

	private RankMessageHandler handler;

	RetryClickableSpan(RankMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View widget) {
		handler.activity.listView.setVisibility(View.GONE);
		handler.activity.progressBar.setVisibility(View.VISIBLE);
		handler.activity.errorInfo.setVisibility(View.VISIBLE);
		handler.activity.errorInfo.setText(R.string.kk_loading);
		HttpService.getInstance().requestUserDetail(handler.activity.userId,
				handler.activity.rankType);
	}
}
