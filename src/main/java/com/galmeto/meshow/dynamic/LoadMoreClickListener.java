/*
 * Retries loading from the footer row. Clicks are ignored while a load runs; otherwise the
 * listener marks loading and redraws the list so the adapter re-renders the footer.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

/**
 * 加载更多按钮的监听器
 *
 */
final class LoadMoreClickListener implements View.OnClickListener {

	private DynamicAdapter adapter;

	LoadMoreClickListener(final DynamicAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(final View view) {
		if(adapter.loading) {			// 正在加载时不再进行加载动作
			return;
		}
		adapter.loading = true;
		adapter.notifyDataSetChanged();
	}

}
