/*
 * Holds one rank row's icon and two text views so StarRankAdapter finds them once per inflated
 * row; the adapter argument is not kept.
 */
package com.galmeto.meshow.room;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 排行榜项.
 * 
 */
final class StarRankViewHolder {

	/**
	 * 图片
	 */
	ImageView icon;

	/**
	 * 名称及排名文本控件.
	 */
	TextView nameText;
	/**
	 * 收取个数及所需个数文本控件.
	 */
	TextView countNeed;

	StarRankViewHolder(StarRankAdapter adapter) {
	}

}
