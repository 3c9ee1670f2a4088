/*
 * Sets the adapter's loading flag and redraws the list so the footer row is rebuilt under that
 * flag; a click while a load is already running does nothing.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

final class CommentLoadMoreClickListener implements View.OnClickListener {
	
	private DynamicCommentAdapter adapter;

	CommentLoadMoreClickListener(DynamicCommentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// a click while loading is ignored
		if (!adapter.loadingMore) {
			adapter.loadingMore = true;
			adapter.notifyDataSetChanged();
		}
	}

}
