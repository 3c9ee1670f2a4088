/*
 * List adapter for the star rank screen that draws each ChatRoomInfo in the activity's rankList as
 * an icon, a name line and a count line. It reads rankList and imageLoader straight from the
 * activity on every call, so changes to that list show after notifyDataSetChanged. Rows are
 * recycled through StarRankViewHolder.
 */
package com.galmeto.meshow.room;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.ChatRoomInfo;

/**
 * 排行榜Adapter.
 * 
 */
final class StarRankAdapter extends BaseAdapter {

	/**
	 * 界面
	 */
	private RoomStarRankActivity activity;


	/**
	 * 构造器
	 * 
	 * @param activity
	 *            界面
	 */
	private StarRankAdapter(RoomStarRankActivity activity) {
		super();
		this.activity = activity;

	}

	/**
	 * The byte argument is ignored; this package-visible constructor only forwards to the private
	 * one.
	 */
	StarRankAdapter(RoomStarRankActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final int getCount() {
		// Counts the activity's list live; the adapter keeps no copy.
		return activity.rankList.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		StarRankViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.kk_room_star_rank_item, null);
			viewHolder = new StarRankViewHolder(StarRankAdapter.this);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.gift_icon);
			viewHolder.countNeed = (TextView) convertView
					.findViewById(R.id.gift_count_need);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.gift_name_rank);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StarRankViewHolder) convertView.getTag();
		}

		ChatRoomInfo weekInfo = (ChatRoomInfo) activity.rankList.get(position);
		if (weekInfo != null) {
			// Rows with an address load the icon through the image loader with the default gift
			// image as placeholder; rows without one show that default directly, replacing any
			// recycled image.
			if (!TextUtils.isEmpty(weekInfo.address)) {
				activity.imageLoader.setLoadingImage(R.drawable.kk_gift_default);
				activity.imageLoader.loadImage(weekInfo.address, viewHolder.icon);
			} else {
				viewHolder.icon.setImageResource(R.drawable.kk_gift_default);
			}
			String nameText = "";
			if (!TextUtils.isEmpty(weekInfo.name)) {
				nameText = weekInfo.name;
			}
			// A positive type is appended after the rank prefix text; e.g. name A with type 3
			// gives A, the prefix, then 3, while type 0 leaves just the name.
			if (weekInfo.type > 0) {
				nameText = nameText
						+ activity
								.getString(R.string.kk_room_week_rank_pre)
						+ weekInfo.type;
			}
			viewHolder.nameText.setText(nameText);

			String countNeedStr = "";
			// With port 5 and status 2 the text is count prefix, 5, count end, need prefix, 2,
			// need end; with status 0 it is count prefix, 5, need end; with port 0 it stays empty,
			// clearing recycled text.
			if (weekInfo.port > 0) {

				countNeedStr = activity
						.getString(R.string.kk_room_week_count_str_pre)
						+ weekInfo.port;
				if (weekInfo.status > 0) {
					countNeedStr = countNeedStr
							+ activity
									.getString(R.string.kk_room_week_count_str_end)
							+ activity
									.getString(R.string.kk_room_week_need_str_pre)
							+ weekInfo.status
							+ activity
									.getString(R.string.kk_room_week_need_str_end);
				} else {
					countNeedStr = countNeedStr
							+ activity
									.getString(R.string.kk_room_week_need_str_end);
				}
			}

			viewHolder.countNeed.setText(countNeedStr);
		}

		return convertView;
	}
}
