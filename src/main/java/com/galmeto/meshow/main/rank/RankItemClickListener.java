/*
 * Handles a tap on a rank row. It reads the position tag that RankAdapter.getView set, and for an
 * in-range, non-null entry passes that entry's user id to the adapter's clickListener.
 */
package com.galmeto.meshow.main.rank;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.RoomNode;

final class RankItemClickListener implements View.OnClickListener {
	private RankAdapter adapter;

	RankItemClickListener(RankAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		int pos = ((Integer) v.getTag(R.string.kk_rank_idx_tag)).intValue();
		// Positions outside the current rankList bounds are ignored.
		if (!(pos < 0 || pos >= adapter.rankList.size())) {
			RoomNode rank = (RoomNode) adapter.rankList.get(pos);
			if (rank != null) {
				int userId = rank.getUserId();
				adapter.clickListener.onRankItemClick(userId);
			}
		}
	}
}
