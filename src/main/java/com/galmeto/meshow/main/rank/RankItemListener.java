package com.galmeto.meshow.main.rank;

/**
 * A rank row was tapped; the argument is the row's user id.
 */
interface RankItemListener {
	void onRankItemClick(int userId);
}
