/*
 * Footer click handler: when no load is running, it marks the adapter as loading and redraws the
 * list, so the footer shows progress.
 */
package com.galmeto.meshow.main;

import android.view.View;

/**
 * 加载更多点击事件监听器
 */
final class LoadMoreClickListener implements View.OnClickListener {

	private FansAdapter	adapter;

	LoadMoreClickListener(FansAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		if (!adapter.isLoading) {
			adapter.isLoading = true;
			adapter.notifyDataSetChanged();
		}
	}

}
