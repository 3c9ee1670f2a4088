/*
 * Turns a downward drag at the top of its content child into a refresh request, and adds
 * footer-based "load more" paging for a ListView. onInterceptTouchEvent claims moves of more than
 * 6 px downward once canScroll finds the content at its top. onTouchEvent then shifts the header's
 * top margin through doMovement, and on release fling either refreshes or hides the header. Header
 * positions are animated by the Scroller, which computeScroll reads each frame. Paging lives in a
 * Page object that a refresh with reload resets and a scroll to the footer advances; both paths
 * call the listener's onRefresh, and the owner calls finishRefresh when loading ends.
 */
package com.ralvifen.mala.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

public class RefreshableListView extends LinearLayout {

	private static final String TAG = "LILITH";
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	/**
	 * Header inflated in init and added as child 0, so the content from the layout is child 1,
	 * which canScroll inspects.
	 */
	private View mRefreshView;
	private ImageView mRefreshViewImage;
	private TextView mRefreshViewLastUpdated;
	/**
	 * The header is 100 px tall with a -100 top margin, so it rests fully hidden above the
	 * content.
	 */
	private int refreshTargetTop = -100;
	private Long refreshTime = null;
	private boolean isDragging = false;
	private boolean isRefreshing = false;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	private String downTextString;
	private String releaseTextString;
	private RefreshListener refreshListener;
	private Scroller scroller;
	private int lastX;
	private int lastY;
	/**
	 * Must be set through setListview before actRefresh, showLoading or the footer methods, since
	 * they use it and the footer container.
	 */
	ListView listview;
	LinearLayout loadingLayout;
	/**
	 * Tracks whether loadingLayout is currently a list footer; removeFootView clears it so
	 * addLoading can attach the footer again.
	 */
	private boolean footerAdded;
	Page page = new Page();// 分页设置
	boolean addfootview;
	private Context mContext;

	ImageView stoprefreshViewImage;

	boolean stoprefresh;

	public RefreshableListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		scroller = new Scroller(mContext);

		/* 创建一个刷新头视图对象 */
		mRefreshView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header, null);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		stoprefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.unrefresh_image);
		// Sets stoprefresh and stops network work; only setStoprefresh clears the flag again.
		stoprefreshViewImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MalaLog.e("stoprefresh.................");
				stoprefresh = true;
				NetConnection.stop();
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(mRefreshView, lp);

		downTextString = mContext.getResources().getString(R.string.refresh_down_text);
		releaseTextString = mContext.getResources().getString(R.string.refresh_release_text);

	}

	private void setRefreshText(String time) {
		mRefreshViewLastUpdated.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			// doMovement changes the margin only for positive moves but refreshes the header text
			// and icon on every move.
			if ((m < 6 && m > -1) || !isDragging) {
				doMovement(m);
			}
			lastY = y;
			break;
		}
		// Returning true keeps the gesture here after onInterceptTouchEvent has claimed it.
		return true;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int y = (int) e.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			lastY = y;
			boolean canscorll = canScroll();
			// Returning true sends the rest of this gesture to onTouchEvent; lastY was already
			// updated, so the next move measures from here.
			if (m > 6 && canscorll) {
				return true;
			}
			break;
		}

		return false;
	}

	private void fling() {
		LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
		// A positive margin means the header was dragged fully into view, the same test doMovement
		// uses to show the release text.
		if (lp.topMargin > 0) {
			refresh(true);
		} else {
			returnInitState();
		}
	}

	public void prepareForRefresh() {
		Log.d(TAG, "prepareForRefresh");
		// Swaps the arrow for the progress bar while a refresh runs.
		mRefreshViewImage.setVisibility(View.GONE);
		// hide the image
		mRefreshViewImage.setImageDrawable(null);

		mRefreshViewProgress.setVisibility(View.VISIBLE);

		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label_ex);
	}

	public void prelocation() {
		mRefreshViewText.setText(R.string.pull_to_refresh_locationing_label);
	}

	public void prerefresh() {
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label_ex);
	}

	private void returnInitState() {
		LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
		int i = lp.topMargin;
		// fling calls this only when the margin is at most 0, so the end point i-100 is at or
		// below -100 and computeScroll's clamp stops the header at -100; for example, margin -40
		// scrolls toward -140 but shows -100.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	private void refresh(boolean reload) {
		LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
		int i = lp.topMargin;
		prepareForRefresh();
		// Scrolls the header from its current margin to 0, leaving it fully visible while loading;
		// from rest at -100 this is a +100 scroll.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();

		if (refreshListener != null) {
			if (reload) {
				page.toFirstPage();
			}
			// isRefreshing is set only after onRefresh returns and only when a listener exists;
			// while set, canScroll refuses new pulls.
			refreshListener.onRefresh(this);
			isRefreshing = true;
			MalaLog.e("refresh isRefreshing = true");
		}
	}

	/**
	 * Same listener call as refresh but leaves the header where it is; getMore uses it for loading
	 * the next page.
	 */
	private void refreshnoScroll(boolean reload) {
		if (refreshListener != null) {
			if (reload) {
				page.toFirstPage();
			}
			refreshListener.onRefresh(this);
			isRefreshing = true;
			MalaLog.e("refreshnoScroll isRefreshing = true");
		}
	}

	@Override
	public void computeScroll() {

		// The framework calls this while drawing; each step sets the header margin, never below
		// -100, and invalidate keeps steps coming until the scroll ends.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;

			mRefreshView.setLayoutParams(lp);
			mRefreshView.invalidate();
			invalidate();
		}
	}

	private void doMovement(int moveY) {

		LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
		if (moveY > 0) {
			float f1 = lp.topMargin;
			// The header follows 30% of the finger movement; from -100, a 20 px move gives -94, so
			// about 334 px of dragging reaches margin 0.
			float f2 = moveY * 0.3f;
			int i = (int) (f1 + f2);
			lp.topMargin = i;
			mRefreshView.setLayoutParams(lp);
			mRefreshView.invalidate();
			invalidate();
		}
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);

		if (refreshTime != null) {
			setRefreshTime(refreshTime);
		}
		mRefreshViewText.setVisibility(View.VISIBLE);
		// need to show the image
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);

		// The text and icon flip to the release state only once the header margin passes 0.
		if (lp.topMargin > 0) {
			mRefreshViewText.setText(R.string.refresh_release_text);
			mRefreshViewImage.setImageResource(R.drawable.pulltorefresh_up);

		} else {
			mRefreshViewText.setText(R.string.refresh_down_text);
			mRefreshViewImage.setImageResource(R.drawable.pulltorefresh_arrow);
		}

	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public interface RefreshListener {
		public void onRefresh(RefreshableListView view);
	}

	private void setRefreshTime(Long time) {
	}

	public Scroller getScroller() {
		return scroller;
	}

	/** Whether the scroller still moves; it only reads the scroller, so a worker may poll it. */
	public boolean isScrolling() {
		return !scroller.isFinished() && scroller.timePassed() < scroller.getDuration();
	}

	public void setScroller(Scroller scroller) {
		this.scroller = scroller;
	}

	public void finishRefresh() {
		MalaLog.e(TAG, "执行了=====finishRefresh");
		// After a refresh the margin is normally 0, so this scrolls the header back to -100.
		LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
		int i = lp.topMargin;
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();

		isRefreshing = false;

		// On the last known page the footer is removed; otherwise it is only hidden, so paging can
		// show it again.
		if (page.getPage() >= page.getMaxpage() && page.getMaxpage() >= 0) {
			if (page.getPage() >= page.getMaxpage()) {
				removeFootView();
			}
		} else {
			hideFootView();
		}
	}

	private boolean canScroll() {
		if (isRefreshing) {
			return false;
		}

		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				// An empty list counts as top 0; otherwise the first row must sit within 3 px of
				// the list's top padding.
				int top = ((ListView) childView).getChildAt(0) == null ? 0
						: ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				if ((Math.abs(top - pad) < 3)
						&& ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Inflates a new footer on each call and swaps it into the same container, which stays hidden
	 * until showLoading.
	 */
	private void addLoading() {
		View searchLayout = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer,
				null);
		if (loadingLayout == null) {
			loadingLayout = new LinearLayout(mContext);
			loadingLayout.setGravity(Gravity.CENTER);
		}
		if (!footerAdded) {
			// The footer container is attached whenever it is not in the list. Later calls just
			// replace its contents.
			listview.addFooterView(loadingLayout);
			footerAdded = true;
		}
		loadingLayout.removeAllViews();

		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		loadingLayout.setVisibility(View.GONE);// 先隐藏掉

	}

	public ListView getListview() {
		return listview;
	}

	OnClickListener onclicklistener;
	int lastItem = 0;

	public void setListview(ListView listview, final BaseAdapter adapter,
			boolean addfootview) {
		this.listview = listview;
		this.adapter = adapter;
		this.addfootview = addfootview;
		// For a view with id moreid, advances one page and loads it without going back to the
		// first page.
		onclicklistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case moreid:
					page.nextPage();
					page.getPage();
					getMore(false);
					break;
				}
			}
		};
		if (addfootview) {
			// The footer is added before setAdapter, which older Android versions require for
			// footer views.
			addLoading();
		}
		listview.setAdapter(adapter);
		listview.setCacheColorHint(0);
		listview.setDivider(getResources().getDrawable(R.drawable.gline));
		// 设置滑动事件
		listview.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// _end_index is an exclusive bound clamped to the adapter's item count. For
				// example, first 10, visible 5 and 13 items give an end of 15, clamped to 13.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				_start_index = firstVisibleItem;
				_end_index = firstVisibleItem + visibleItemCount;
				if (_end_index >= adapter.getCount()) {
					_end_index = adapter.getCount();
				}

			}

			public void onScrollStateChanged(AbsListView v, int state) {
				try {
					// If the adapter is not a SurroundAdapter or an item is not a UserFriend, the
					// exception is swallowed and the rest of this block is skipped; the load-more
					// check below still runs.
					SurroundAdapter sadp = (SurroundAdapter) adapter;
					switch (state) {
					case OnScrollListener.SCROLL_STATE_FLING:
						MalaLog.e("scorlling---------------");
						sadp.setScrolling(true);
						break;
					// When scrolling stops, portrait downloads are queued for the visible rows
					// from the last to the first, then the adapter is rebound with scrolling off.
					case OnScrollListener.SCROLL_STATE_IDLE:
						MalaLog.e("stop---------------");
						MalaLog.e("_end_index=" + _end_index + ",_start_index=" + _start_index
								+ "adapter.count=" + adapter.getCount());
						for (int i = _end_index - 1; i >= _start_index; i--) {

							MalaLog.e("add pic---------------" + i + "surroundlist.size="
									+ Surrounding.surroundlist.size());
							UserFriend item = (UserFriend) adapter.getItem(i);
							MalaLog.e("add pic---------------" + item.getName());
							String url = item.getPortrait_url();
							String url_local = item.getPortrait_url_local();
							if (!Util.isNull(url)) {
								BackPicThread.getInstance().add2first(url, url_local,
										sadp.getMyContext(), "1", item.getPortrait());
							}

						}

						sadp.setScrolling(false);
						sadp.notifyDataSetChanged();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						MalaLog.e("scorlling---------------");
						sadp.setScrolling(true);
						break;
					}
				} catch (Exception e) {
				}

				// With the footer attached, its list position equals adapter.getCount(), so this
				// matches when the footer is the last visible row.
				if (lastItem == adapter.getCount() && state == OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefreshing) {
						showLoading();
					} else {
						// During a refresh the footer only shows loading; otherwise another page
						// may be requested.
						logIncrea();
					}
				}
			}
		});
	}

	BaseAdapter adapter;

	private void logIncrea() {

		// Advances only when paging is allowed and either page is below maxpage with maxpage
		// positive, or the page count is still unknown (negative).
		if (isCannextpage()
				&& ((page.getPage() < page.getMaxpage() && page.getMaxpage() > 0) || page
						.getMaxpage() < 0)) {
			page.nextPage();

			// getMore shows the footer and calls onRefresh without resetting the page, so the
			// listener loads the page just advanced to.
			getMore(false);
			return;
		}

	}

	boolean cannextpage = true;
	int _start_index, _end_index;

	public boolean isCannextpage() {
		return cannextpage;
	}

	public void setCannextpage(boolean cannextpage) {
		this.cannextpage = cannextpage;
	}

	public void getMore(boolean reload) {
		showLoading();
		refreshnoScroll(reload);
	}

	public void showLoading() {
		// Needs addLoading to have run, or loadingLayout is still null.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public void removeFootView() {
		if (addfootview) {
			listview.removeFooterView(loadingLayout);
			footerAdded = false;
		}

	}

	public void hideFootView() {
		if (addfootview) {
			loadingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Programmatic refresh: the footer is attached again if it was removed, then the header
	 * scrolls into view and the listener is called.
	 */
	public void actRefresh(boolean reload) {
		addLoading();
		refresh(reload);
	}

	public static final int moreid = 1;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public boolean isStoprefresh() {
		return stoprefresh;
	}

	public void setStoprefresh(boolean stoprefresh) {
		this.stoprefresh = stoprefresh;
	}
}
