/*
 * Opens the NameCard screen for a tapped rank entry, passing its user id as the "userid" extra.
 */
package com.galmeto.meshow.main.rank;

import android.content.Intent;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.main.NameCard;

final class RankToNameCardListener implements RankItemListener {
	private RoomRankList activity;

	RankToNameCardListener(RoomRankList activity) {
		this.activity = activity;
	}

	@Override
	public final void onRankItemClick(int userId) {
		// Cleared first, so the onPause that follows startActivity does not dispatch message 2000.
		activity.shouldReport = false;
		Intent namecard = new Intent(activity, NameCard.class);
		// Unless AppConfig.flagOne is set, REORDER_TO_FRONT brings an existing NameCard activity
		// forward instead of stacking a new one.
		if (!AppConfig.flagOne) {
			namecard.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		namecard.putExtra("userid", userId);
		activity.startActivity(namecard);
	}

}
