/*
 * Paged list adapter for a fans or follows list. addPage appends pages of RoomNode entries, and
 * while more pages remain an extra footer row follows the last entry. Drawing that footer in
 * getView sends the next-page request through HttpService, picked by FansOrFollows.functionTag.
 * The isLoading flag stops a second request from being sent until addPage or stopLoading clears
 * it. A null or empty page sets loadFailed, so the footer shows the failure once and retries on a
 * later draw when a network is present. The avatar loader is static state kept in FansOrFollows.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.RoomNode;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;

public final class FansAdapter extends BaseAdapter {
	
	private ArrayList	items;			// 列表数据
	private Context		context;

	/**
	 * Set when a next-page request is sent and cleared by addPage, stopLoading and reset;
	 * LoadMoreClickListener also sets it directly.
	 */
	protected boolean		isLoading;
	/**
	 * Set when addPage receives a null or empty list; the footer then reports the failure before
	 * it tries again.
	 */
	private boolean			loadFailed;
	
	private int				maxPage;						// 最大页码

	/**
	 * Rows reported to the list: the entry count, plus one footer row while pageIndex is below
	 * maxPage. It stays zero until the first non-empty page arrives, so no footer is drawn and
	 * getView never asks for the first page itself.
	 */
	private int				itemCount;
	
	private int				pageIndex				= 0;			// 页索引
	
	/**
	 * 该位置是否为加载更多项
	 * @param position
	 * @return
	 */
	protected final boolean isFooterPosition(int position) {
		// Example: with maxPage 3 and one page of 20 entries loaded, pageIndex is 1 and position
		// 20 is the footer.
		return ((this.pageIndex < this.maxPage) && (position == items.size()));
	}

	/**
	 * 获得指定位置粉丝或关注人的userId
	 * @param position
	 * @return 获得的userId，无结果是返回-1
	 */
	protected final int getUserId(int position) {
		// The footer position equals items.size(), so it also gets -1.
		if (position >= 0 && position < items.size()) {
			return ((RoomNode) items.get(position)).getUserId();
		}
		return -1;
	}
	
	/**
	 * 设置最大页数
	 * @param maxPage
	 */
	public final void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}
	
	/**
	 * 检测是否正在加载中
	 * @return
	 */
	final boolean isLoading() {
		return isLoading;
	}

	final int getPageIndex() {
		return this.pageIndex;
			
	}

	/**
	 * 添加新的数据
	 * @param list
	 */
	protected final void addPage(ArrayList list) {
		// An empty page leaves pageIndex unchanged, so the retry asks for the same page number
		// again.
		if (list == null || list.size() == 0) {
			this.loadFailed = true;
		} else {
			items.addAll(list);

			// 修改页数
			pageIndex += 1;
			// 计算显示长度。注意最后一页显示完需要将加载更多项移除掉
			String pageMessage = "pageIdx=" + pageIndex + ",maxPage=" + this.maxPage;

			// Example: with maxPage 2, pageIndex reaches 2 after the second page, itemCount equals
			// items.size() and the footer row goes away.
			if (pageIndex >= this.maxPage) {
				this.itemCount = items.size();
			} else {
				this.itemCount = items.size() + 1;
			}
			String countMessage = "mCount=" + itemCount + ",mFans.size=" + items.size();
		}

		// Clearing the flag and notifying redraws the list; if the footer row is still on screen,
		// getView sends the next request at once.
		this.isLoading = false;
		this.notifyDataSetChanged();
	}

	/**
	 * 停止加载更多
	 */
	final void stopLoading() {
		this.isLoading = false;
		this.notifyDataSetChanged();
	}
	/**
	 * 重置
	 */
	final void reset() {
		// The list is not notified here, so the view shows the old rows until the next notify.
		if (items != null)
			items.clear();
		this.itemCount = 0;
		this.maxPage = 0;
		this.pageIndex = 0;
		this.isLoading = false;
		this.loadFailed = false;
	}

	public FansAdapter(Context c) {
		context = c;
		items = new ArrayList();
		// The shared avatar loader must exist before any row is drawn.
		FansOrFollows.initPictureLoader(context);
	}


	@Override
	public final int getCount() {
		return itemCount;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FansViewHolder viewHolder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.kk_my_fans_item, null);
        	viewHolder = new FansViewHolder(this);
        	viewHolder.avatarView=(ImageView)convertView.findViewById(R.id.avatar);
        	viewHolder.levelView=(ImageView)convertView.findViewById(R.id.a_lv);
        	viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
        	viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
        	viewHolder.rLevelView = (ImageView) convertView.findViewById(R.id.r_lv);

        	viewHolder.loadingMoreLayout = (View) convertView.findViewById(R.id.loading_more_layout);
        	viewHolder.luckIdView = (TextView) convertView.findViewById(R.id.luck_id);

        	
			viewHolder.loadingMoreLayout.setOnClickListener(new LoadMoreClickListener(this));
		    viewHolder.loadingInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
		    viewHolder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
            // 将ViewHolder储存在View中（View.setTag(Object)）
		    convertView.setTag(viewHolder);
		} else {
			viewHolder = (FansViewHolder) convertView.getTag();
		}
		
        // 加载更多
		if (position >= this.items.size()) {
			
			// Any position at or past items.size() is the footer row: the entry views are hidden
			// and only the loading area is shown.
			viewHolder.levelView.setVisibility(View.GONE);
			viewHolder.avatarView.setVisibility(View.GONE);
			viewHolder.nameView.setVisibility(View.GONE);
			viewHolder.arrowView.setVisibility(View.GONE);
			viewHolder.rLevelView.setVisibility(View.GONE);
			viewHolder.luckIdView.setVisibility(View.GONE);
			viewHolder.loadingMoreLayout.setVisibility(View.VISIBLE);
			viewHolder.loadingInfo.setVisibility(View.VISIBLE);

			if (this.loadFailed) {
				// After a failure, the first draw hides the progress bar and shows the failure
				// text. A later draw, with the bar already hidden, retries if a network is
				// present.
				if (viewHolder.loadingProgress.getVisibility() == View.VISIBLE) {
					viewHolder.loadingProgress.setVisibility(View.GONE);
					viewHolder.loadingInfo.setText(R.string.kk_load_failed);
				} else {
					// A network type of zero or less counts as no network.
					if (MeshowUtils.getNetworkType(this.context) <= 0) {
						viewHolder.loadingProgress.setVisibility(View.GONE);
						viewHolder.loadingInfo.setText(R.string.kk_error_no_network);
					} else {
						this.loadFailed = false;
						this.isLoading = true;
						viewHolder.loadingProgress.setVisibility(View.VISIBLE);
						viewHolder.loadingInfo.setText(R.string.kk_loading);
						this.loadNextPage();
					}
				}
			} else {
				// While a request is outstanding the footer only shows progress, so redraws send
				// no further request.
				if (this.isLoading) {
					viewHolder.loadingProgress.setVisibility(View.VISIBLE);
					viewHolder.loadingInfo.setText(R.string.kk_loading);
				} else {
					if (MeshowUtils.getNetworkType(this.context) <= 0) {
						viewHolder.loadingProgress.setVisibility(View.GONE);
						viewHolder.loadingInfo.setText(R.string.kk_error_no_network);
					} else {
						viewHolder.loadingProgress.setVisibility(View.VISIBLE);
						viewHolder.loadingInfo.setText(R.string.kk_loading);
						this.isLoading = true;
						this.loadNextPage();
					}
				}
			}
		} else {
			viewHolder.loadingMoreLayout.setVisibility(View.GONE);
			viewHolder.levelView.setVisibility(View.VISIBLE);
			viewHolder.arrowView.setVisibility(View.VISIBLE);
			viewHolder.avatarView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.rLevelView.setVisibility(View.VISIBLE);
			int resId = R.drawable.kk_default_avatar_small_women;
			// 取出 Item的对象 Bean
			RoomNode	roomNode	= (RoomNode) items.get(position);
			viewHolder.nameView.setText(roomNode.getRoomName());
			int resid = MeshowUtils.getActorLevelIconRes(roomNode.getActorLevel());
			if(resid != -1)
			{
				viewHolder.levelView.setVisibility(View.VISIBLE);
				viewHolder.levelView.setImageResource(resid);
			}else
				viewHolder.levelView.setVisibility(View.INVISIBLE);
			int vipLevel = roomNode.getRichLevel();
			resid =	MeshowUtils.getVipIconRes(vipLevel);
			if(resid != -1)
			{
				viewHolder.rLevelView.setVisibility(View.VISIBLE);
				viewHolder.rLevelView.setImageResource(resid);
			}else
				viewHolder.rLevelView.setVisibility(View.INVISIBLE);
			String photourl = roomNode.getAvatar();
			
			// Sex value 1 picks the male default avatar; any other value picks the female one.
			if(roomNode.getSex() == 1){
				resId = R.drawable.kk_default_avatar_small_men;
			}else{
				resId = R.drawable.kk_default_avatar_small_women;
			}
			// The loader is built again if it has been cleared, for example by release.
			if (FansOrFollows.imageLoader == null) {
				FansOrFollows.initPictureLoader(context);
			}
			if (TextUtils.isEmpty(photourl)) {
				viewHolder.avatarView.setImageResource(resId);

			} else {
				// The default avatar is set as the background, so it sits behind the image the
				// loader shows.
				viewHolder.avatarView.setBackgroundResource(resId);
				FansOrFollows.imageLoader.displayImage(photourl, viewHolder.avatarView);
				
			}
			if(roomNode.getLuckyId() > 0 ){
				viewHolder.luckIdView.setVisibility(View.VISIBLE);
				viewHolder.luckIdView.setText(roomNode.getLuckyId()+"");
			}else{
				viewHolder.luckIdView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Asks for page pageIndex + 1 for FansOrFollows.userId; a functionTag that matches neither
		// value sends no request.
		if (FansOrFollows.functionTag == 10003004) {
			HttpService.getInstance().requestFriendState(FansOrFollows.userId,pageIndex + 1);
		} else if (FansOrFollows.functionTag == 10003003) {
			HttpService.getInstance().requestFriendFlag(FansOrFollows.userId,pageIndex + 1,false);
		}
	}
	/**
	 * 刷新
	 */
	public final void refresh() {
		this.notifyDataSetChanged();
	}
	
	public final void refreshUi() {
		this.notifyDataSetChanged();
	}

	/**
	 * After this, items is null, so no rows may be drawn through this adapter.
	 */
	public final void release() {
		if (items != null) {
			items.clear();
		}
		items = null;
		itemCount= 0;
		context = null;
		FansOrFollows.setImageLoader(null);
	}

}
