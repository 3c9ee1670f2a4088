/*
 * Backs a paged list of dynamics with rows grouped by date and a load-more footer at the end.
 * appendItems adds each fetched page, advances pageIndex and sets itemCount to the item count,
 * plus one footer row while pageIndex is below maxPage. getView renders any position past the data
 * as that footer, which requests the next page when no load is running and a network is available.
 * ItemClickListener and LoadMoreClickListener read and change the shared loading, page and
 * selection fields. maxPage is read only inside appendItems, so setMaxPage has to run before it
 * for a footer row to be counted.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.model.MessageInfo;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;
import com.galmeto.meshow.util.image.ImageWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DynamicAdapter extends BaseAdapter {

	static final String TAG = DynamicAdapter.class.getSimpleName();
	private int layoutId;
	private int[] viewIds;
	/**
	 * The loaded items, cast to MessageInfo in getView. The list passed in is kept and is changed
	 * by appendItems and clearItems.
	 */
	List dynamics;
	/**
	 * Reported by getCount: zero until appendItems runs, then the item count plus one footer row
	 * while more pages remain.
	 */
	private int itemCount;								// ListView条目总数
	Context context;
	private ImageWorker imageLoader;
	private ImageCache imageConfig;
	int selectedPosition = 0;							// 列表中被点击的位置
	/**
	 * Starts at 1 and is raised by appendItems only for pages added to a non-empty list.
	 * requestNextPage asks for pageIndex + 1.
	 */
	int pageIndex = 1;									// 动态当前页
	int maxPage;										// 总页数
	boolean loading;									// 为true时显示正在加载动画
	private boolean loadFailed;							// 为true时显示加载失败，点击后重新加载
	Activity activity;
	UserInfo userInfo;
	private EmoticonParser emoticonParser;
	private DynamicTextRenderer contentRenderer;
	
	public DynamicAdapter(final Context context, final Activity activity, final UserInfo userInfo,
			final List dynamics, final int layoutId, final EmoticonParser emoticonParser, final int viewIds[]) {
		this.dynamics = new ArrayList<MessageInfo>();
		this.userInfo = userInfo;
		this.context = context;
		this.activity = activity;
		this.dynamics = dynamics;						// 当前已加载的动态
		this.layoutId = layoutId;						// 列表中每个条目的布局
		this.emoticonParser = emoticonParser;
		this.viewIds=viewIds;
		
		imageConfig = new ImageCache("picture"); 
		imageConfig.cacheSize = ApiRequests.getMemoryCacheSize(context);
		// Thumbnails are decoded at 90 by 75 dp, converted to pixels with the app's density.
		imageLoader = new ImageLoader(context,(int)( 90 * AppConfig.density), (int)(75 * AppConfig.density));
		imageLoader.setPlaceholder(R.drawable.kk_live_room_bg_3);
		imageLoader.setBindings(ImageBindings.create(context, imageConfig));		
		contentRenderer = new DynamicTextRenderer(context, emoticonParser, userInfo);
	}
	
	/**
	 * Clears the image cache and drops the loader. Call it once the list is no longer shown.
	 */
	public final void recycle() {
		if(imageLoader != null) {
			imageLoader.getCache().clear();
			imageLoader = null;
		}
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApiRequests holder;
		// Each row is inflated once and its views are cached in the tag holder, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new ApiRequests(this);
			holder.contentLayout = convertView.findViewById(R.id.dynamic_content_view);
			holder.dateView = (TextView) convertView.findViewById(viewIds[0]);
			holder.avatarView = (ImageView) convertView.findViewById(viewIds[1]);
			holder.nameView = (TextView) convertView.findViewById(viewIds[2]);
			holder.countView = (TextView) convertView.findViewById(viewIds[3]);
			holder.commentView = (TextView) convertView.findViewById(viewIds[4]);
			holder.dynamicView = (View) convertView.findViewById(R.id.dynamic);
			holder.yearLayout = (View) convertView.findViewById(R.id.yearlayout);
			
			holder.loadingMoreLayout = convertView.findViewById(R.id.loading_more_layout);
			holder.loadingMoreLayout.setOnClickListener(new LoadMoreClickListener(this));
			holder.loadingInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
			holder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
			convertView.setTag(holder);
		} else {
			holder = (ApiRequests) convertView.getTag();
		}
		// Positions past the data are the footer row, which exists only while more pages remain.
		if(position >= dynamics.size()) {
			holder.contentLayout.setVisibility(View.GONE);
			holder.loadingMoreLayout.setVisibility(View.VISIBLE);
			holder.loadingInfo.setVisibility(View.VISIBLE);
			// After a failure, the first render with the progress bar showing switches to the
			// failed text. A later render, with the progress bar hidden, retries the request if
			// there is a network.
			if (loadFailed) {
				if (holder.loadingProgress.getVisibility() == View.VISIBLE) {
					holder.loadingProgress.setVisibility(View.GONE);
					holder.loadingInfo.setText(R.string.kk_load_failed);
				} else {
					if (MeshowUtils.getNetworkType(context) > 0) {		// XXX 也许可以不用判断网络状态，在请求失败后显示加载失败
						loadFailed = false;
						loading = true;
						holder.loadingProgress.setVisibility(View.VISIBLE);
						holder.loadingInfo.setText(R.string.kk_loading);
						requestNextPage();
					} else {
						holder.loadingProgress.setVisibility(View.GONE);
						holder.loadingInfo.setText(R.string.kk_error_no_network);
					}
				}
			} else {		// 加载成功（显示“正在加载”、“没有更多鸟”）、未加载过（如第一次进）
				// While a load is running the footer shows the no-more text without progress.
				// Otherwise it starts a request if there is a network.
				if (loading) {
					holder.loadingProgress.setVisibility(View.GONE);
					holder.loadingInfo.setText(R.string.kk_dynamic_notmore);
				} else {
					// 是否有网络，有则，开始动画，发消息请求下一页动态；无则，显示"无网络连接"
					if (MeshowUtils.getNetworkType(context) > 0) {
						holder.loadingProgress.setVisibility(View.VISIBLE);
						holder.loadingInfo.setText(R.string.kk_loading);
						loading = true;
						requestNextPage();
					} else {
						holder.loadingProgress.setVisibility(View.GONE);
						holder.loadingInfo.setText(R.string.kk_error_no_network);
					}
				}
			}
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.loadingMoreLayout.setVisibility(View.GONE);
			
			MessageInfo dynamic = (MessageInfo) dynamics.get(position);
			// The previous item, or the item itself at position 0, so the first row always matches
			// its predecessor.
			MessageInfo dynamic0 = (MessageInfo) dynamics.get(position>0?(position-1):position);	// position-1个条目
			long currentTime = System.currentTimeMillis();
			String currentYear = formatDate(currentTime, 0);					// 当前年
			String positionYear = formatDate(dynamic.time, 0);				// 当前条目年
			String position0Year = formatDate(dynamic0.time, 0);				// 前一个条目年
			String currentDate = formatDate(currentTime, 1);					// 现在日期
			// Subtracting 86400000 ms, one day, gives yesterday's month and day.
			String currentDate0 = formatDate(currentTime-86400000, 1); 	// 昨天日期
			String currentDate1 = formatDate(dynamic.time, 1);				// 当前条目日期
			String currentDate2 = formatDate(dynamic0.time, 1); 				// 前一个条目日期
			// The next item, or the item itself at the last position.
			String currentDate3 = formatDate(((MessageInfo) dynamics.get(position<dynamics.size()-1?(position+1):position)).time, 1); 	// 当前条目的下一个条目日期
			holder.dateView.setText(formatDate(dynamic.time, 1));
			// Only rows from the current year have today's or yesterday's date replaced by words.
			if (currentYear.equals(positionYear)) {
				if (currentDate.equals(currentDate1)) {
					holder.dateView.setText(context.getResources().getString(R.string.kk_dynamic_teday));
				} else if (currentDate0.equals(currentDate1)) {
					holder.dateView.setText(context.getResources().getString(R.string.kk_dynamic_yesterday));
				}
			}
			
			// Rows of one day form a block: a date label on the first row, then top, middle and
			// bottom backgrounds, or a single background for a lone row. For three rows of one day
			// at positions 0 to 2, row 0 matches itself and the next row, so it shows the date
			// with the top background. Row 1 gets the middle background, and row 2, the last row,
			// hides the date and gets the bottom background.
			if (currentDate1.equals(currentDate2)) {		// 两个条目在同一天
				if (position == dynamics.size() - 1 && position != 0) {  // 最后一个条目
					holder.dateView.setVisibility(View.GONE);
					holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_bottom_item);
				} else if (position == 0) {			// 第一个条目
					holder.dateView.setVisibility(View.VISIBLE);
					if (currentDate1.equals(currentDate3)) { // 如果后面有相同的日期
						holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_top_item); //直接显示背景
					} else { // 后面没有相同的日期，显示日期
						holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_item_bg);
					}
				} else if (position > 0) {			// 中间条目，加载了更多动态也算在里面
					holder.dateView.setVisibility(View.GONE);
					if (currentDate1.equals(currentDate3)) {  // 如果后面有相同的日期直接显示背景
						holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_middle_item);
					} else { // 后面没有相同的日期，显示片背景
						holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_bottom_item);
					}
				}
			} else {						// 两个条目不在同一天
				if (!currentDate1.equals(currentDate3)) { // 第一个条目，该日期仅有一动态
					holder.dateView.setVisibility(View.VISIBLE);
					holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_item_bg);
				} else { // 第一个并非最后一个
					holder.dateView.setVisibility(View.VISIBLE);
					holder.dynamicView.setBackgroundResource(R.drawable.kk_dynamic_top_item); // 显示上面的片背景
				}
			}
			// A year header appears on a row from a past year whose year differs from the previous
			// row's. At position 0 the previous row is the row itself, so no header shows there.
			if (!currentYear.equals(positionYear)) {
				if (!positionYear.equals(position0Year)) {
					holder.commentView.setText(positionYear
							+ context.getResources().getString(R.string.kk_dynamic_year));
					holder.yearLayout.setVisibility(View.VISIBLE);
				} else {
					holder.yearLayout.setVisibility(View.GONE);
				}
			} else {
				holder.yearLayout.setVisibility(View.GONE);
			}
			contentRenderer.setDynamicText(holder.nameView, dynamic.text);
			// A blank suffix hides the thumbnail. Otherwise the suffix is handed to the image
			// loader.
			if (dynamic.suffix.trim().equals("")) {
				holder.avatarView.setVisibility(View.GONE);
			} else {
				holder.avatarView.setVisibility(View.VISIBLE);
				imageLoader.loadImage(dynamic.suffix, holder.avatarView);
			}
			holder.countView.setText(Integer.toString(dynamic.count));
			// A new listener on each bind ties the click to this row's current position.
			convertView.setOnClickListener(new ItemClickListener(this, position));
		}
		return convertView;
	}
	
	public final int getSelectedPosition() {
		return selectedPosition;
	}

	public final void clearSelectedPosition() {
		this.selectedPosition = 0;
	}

	public final int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Setting itemCount to 0 also removes the footer until the next appendItems. pageIndex and
	 * maxPage are left unchanged.
	 */
	public final void clearItems() {
		itemCount = 0;
		dynamics.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Asks for page pageIndex + 1, with 20 items, for this user.
	 */
	private void requestNextPage() {
		HttpService.getInstance().requestSendGift(userInfo.getUserId(), pageIndex + 1, 20);
	}

	/**
	 * Type 0 gives the four-digit year. Type 1 gives month and day joined by the localized month
	 * and day strings. Any other type gives an empty string.
	 */
	private String formatDate(Long time, int formatType) {
		String currentDate = "";
		if (formatType == 0) {
			Date date = new Date(Long.valueOf(time));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
			currentDate = sdf.format(date);
		} else if (formatType == 1) {
			Date date = new Date(Long.valueOf(time));
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MM" + context.getResources().getString(R.string.kk_month) + "dd"
							+ context.getResources().getString(R.string.kk_day), Locale.US);
			currentDate = sdf.format(date);
		}
		return currentDate;
	}
	/**
	 * 加载更多之后追加
	 */
	public final void appendItems(final List items) {
		if (items != null && items.size() != 0) {
			// With maxPage 3, the first page of 20 leaves pageIndex at 1 and itemCount at 21. The
			// second page raises them to 2 and 41, and the third to 3 and 60, which drops the
			// footer.
			if (dynamics.size() > 0) {
				pageIndex++;			// 第一页不增加当前页码
			}
			dynamics.addAll(items);
			if(pageIndex < maxPage) {	// 总页数大于当前页时，显示加载更多部分
				itemCount = dynamics.size() + 1;
			} else {
				itemCount = dynamics.size();
			}
		} else {					// 没有数据返回，标记为加载失败
			// A null or empty page marks a failure, which the footer shows on its next render.
			loadFailed = true;
		}
		// Cleared in both cases so the footer can start a new request.
		loading = false;			// 加载完成,停止正在加载动画
		notifyDataSetChanged();	
	}

	public final void setMaxPage(final int maxPage) {
		this.maxPage = maxPage;
	}
}
