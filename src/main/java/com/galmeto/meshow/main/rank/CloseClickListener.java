/*
 * Finishes the RoomRankList activity on click; RoomRankList attaches it to its title back button.
 */
package com.galmeto.meshow.main.rank;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private RoomRankList activity;

	CloseClickListener(RoomRankList activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
