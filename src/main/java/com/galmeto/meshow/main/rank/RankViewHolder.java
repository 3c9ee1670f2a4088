/*
 * Holds a rank row's child views; RankAdapter looks them up once when it inflates the row, then
 * reuses them on every later bind through the row's tag.
 */
package com.galmeto.meshow.main.rank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: RankViewHolder
 */
final class RankViewHolder {
	ImageView avatar;
	TextView name;
	TextView luckId;
	ImageView levelIcon;
	ImageView rankIcon;
	View itemBg;
	TextView moneyText;

	RankViewHolder(RankAdapter adapter) {
	}
}
