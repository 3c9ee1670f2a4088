/*
 * Binds a list of RoomNode entries to rank rows in a ListView. addList replaces the contents and
 * caches the count that getCount reports. getView inflates or reuses rows through RankViewHolder,
 * tags each row background with its position, and fills in the avatar, name, VIP icon, rank badge,
 * formatted contribution and lucky id. RankItemClickListener reads that tag back and passes the
 * entry's user id to clickListener. release drops the list, the loader and the context, so the
 * adapter must not bind rows afterwards.
 */
package com.galmeto.meshow.main.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.RoomNode;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:房间排行榜适配器
 * 
 */
public class RankAdapter extends BaseAdapter {
	/**
	 * Read by position in RankItemClickListener; null after release.
	 */
	ArrayList rankList;
	
	private Context context;
	private ImageLoader avatarLoader;
	/**
	 * Value that getCount returns; only addList and release set it, so it does not follow changes
	 * made to rankList by other means.
	 */
	private int itemCount;
	private final String tag = RankAdapter.class.getSimpleName();
	private ImageCache imageConfig;
	/**
	 * RankItemClickListener calls this without a null check, so it must be set before any row is
	 * tapped.
	 */
	RankItemListener clickListener;

	RankAdapter(Context context) {
		this.context = context;
		rankList = new ArrayList();
		// Avatar size of 50 units scaled by AppConfig.density, e.g. 100 pixels at a density of
		// 2.0.
		int avatarWH = (int) (50 * AppConfig.density);
		avatarLoader = new ImageLoader(context, avatarWH);
		imageConfig = new ImageCache("picture");
		// memCacheSize is stored in imageConfig before imageConfig is passed to findOrCreateCache.
		imageConfig.memCacheSize = ApiRequests.getMemoryCacheSize(context);
		avatarLoader.setImageCache(ImageBindings.findOrCreateCache(context, imageConfig));
	}

	/**
	 * Copies the elements into rankList rather than keeping the caller's list, so the caller may
	 * clear its list afterwards, as RoomRankList.onMessage does.
	 */
	final void addList(List list) {
		// A null list is rejected with a NullPointerException before any existing rows are
		// cleared.
		if (list == null) {
			throw new NullPointerException("can not add null rank list");
		}

		if (rankList != null) {
			rankList.clear();
		}

		rankList.addAll(list);
		itemCount = rankList.size();
		notifyDataSetChanged();
	}

	public final void setClickListener(RankItemListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	/**
	 * Every position returns a null item and id 0; click handling reads rankList directly instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		// A row is inflated and its child views looked up only once; recycled rows get their
		// holder back from the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kk_room_rank_list_item, null);

			holder = new RankViewHolder(this);

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.luckId = (TextView) convertView.findViewById(R.id.luck_id);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.r_lv);
			holder.itemBg = convertView.findViewById(R.id.item_bg);
			holder.rankIcon = (ImageView) convertView.findViewById(R.id.rank_idx);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
			// The listener is attached once per inflated row; the position it needs is refreshed
			// on every bind through the tag set below.
			holder.itemBg.setOnClickListener(new RankItemClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (RankViewHolder) convertView.getTag();
		}
		// The key is a string resource id, which keeps this tag separate from the holder stored as
		// the view's plain tag.
		holder.itemBg.setTag(R.string.kk_rank_idx_tag,
				Integer.valueOf(position));
		RoomNode rank = (RoomNode) rankList.get(position);
		if (rank != null) {
			// A sex of 1 picks the men placeholder; any other value picks the women placeholder.
			int defImg = rank.getSex() == 1 ? R.drawable.kk_default_avatar_small_men
					: R.drawable.kk_default_avatar_small_women;
			if (TextUtils.isEmpty(rank.getAvatar())) {
				holder.avatar.setImageResource(defImg);
			} else {
				// With an avatar URL, the placeholder goes into the background, which leaves the
				// foreground image to avatarLoader.
				holder.avatar.setBackgroundResource(defImg);
				avatarLoader.loadImage(rank.getAvatar(), holder.avatar);
			}
			holder.name.setText(" " + rank.getRoomName());

			int rankResId = MeshowUtils.getVipIconRes(rank.getRichLevel());
			// -1 means the rich level has no VIP icon, so the view is hidden; a recycled row could
			// otherwise keep another entry's icon.
			if (rankResId != -1) {
				holder.levelIcon.setVisibility(View.VISIBLE);
				holder.levelIcon.setImageResource(rankResId);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}

			// The badge depends on the list position rather than on entry data, and is hidden when
			// getRankIconRes returns -1.
			rankResId = MeshowUtils.getRankIconRes(position);
			if (rankResId != -1) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankIcon.setImageResource(rankResId);
			} else {
				holder.rankIcon.setVisibility(View.GONE);
			}

			// Contributions of 1 or less hide the text. Above 100,000,000 the value is shown in
			// hundred-millions, e.g. 250,000,000 becomes 2.5 plus that unit. Above 10,000,000 it
			// is divided by 10,000, e.g. 25,000,000 becomes 2500.0 plus the ten-thousand unit.
			// Smaller values are shown unscaled, e.g. 5000000.
			if (rank.getContribution() > 1) {
				String amually;
				double amuallyDouble = rank.getContribution();
				if (amuallyDouble / 100000000 > 1) {
					amuallyDouble /= 100000000;
					// Rounds to two decimals: 1.23456 times 100 rounds to 123, and 123 divided by
					// 100.0 gives 1.23.
					amuallyDouble = Math.round(amuallyDouble * 100) / 100.0;
					amually = amuallyDouble + context.getString(R.string.kk_rank_hundred_million);
				} else if (amuallyDouble / 10000000 > 1) {
					amuallyDouble /= 10000;
					amuallyDouble = Math.round(amuallyDouble * 100) / 100.0;
					amually = amuallyDouble + context.getString(R.string.kk_rank_ten_thousand);
				} else {
					amually = rank.getContribution() + "";

				}
				holder.moneyText.setText(amually);
				holder.moneyText.setVisibility(View.VISIBLE);
			} else {
				holder.moneyText.setVisibility(View.GONE);
			}

			if (rank.getLuckyId() > 0) {
				holder.luckId.setVisibility(View.VISIBLE);
				holder.luckId.setText(rank.getLuckyId() + "");
			} else {
				// INVISIBLE rather than GONE keeps the lucky-id space in the row, so the layout
				// does not shift.
				holder.luckId.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public final void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Called from RoomRankList.onDestroy. It clears the loader's image cache and nulls the
	 * context, the loader and the list.
	 */
	public final void release() {
		context = null;
		itemCount = 0;
		avatarLoader.getImageCache().clearCache();
		avatarLoader = null;
		if (rankList != null)
			rankList.clear();
		rankList = null;
	}

}
