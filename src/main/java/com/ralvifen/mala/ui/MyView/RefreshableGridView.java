/*
 * Pull-to-refresh container for a GridView, with page-by-page loading at the bottom. init adds a
 * header hidden 100 pixels above the top. When the grid, held as child 1, is at its top, a
 * downward drag is intercepted and doMovement lowers the header while switching its label and
 * arrow between pull and release states. Releasing past margin 0 scrolls the header into view and
 * calls the GridRefreshListener with the page reset; otherwise the header scrolls back. Scrolling
 * to the grid's last item advances the Page and calls the same listener, and the caller ends
 * either round with finishRefresh, which needs the footer layout stored by setGridview.
 */
package com.ralvifen.mala.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.utils.MalaLog;

public class RefreshableGridView extends LinearLayout {
	/**
	 * setGridview installs this grid's adapter and scroll listener but does not add it as a child;
	 * canScroll looks for a GridView at child index 1.
	 */
	GridView gridview;

	LinearLayout loadingLayout;
	private Context mContext;

	private static final String TAG = "LILITH";

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private View mRefreshView;
	private ImageView mRefreshViewImage;
	ImageView stoprefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	private TextView mRefreshViewLastUpdated;

	private int lastY;
	private int lastX;
	private Scroller scroller;
	private GridRefreshListener refreshListener;

	private boolean isRefreshEnabled = true;
	private String releaseTextString;
	private String downTextString;
	private boolean isDragging = false;

	/**
	 * Resting top margin of the header; its negation is also the header height, 100 pixels, so the
	 * header starts fully above the grid.
	 */
	private int refreshTargetTop = -100;
	private Long refreshTime = null;

	private boolean isRefreshing = false;
	 public static final int moreid=1;
	
	Page page = new Page();

	int lastItem = 0;

	/**
	 * Set when the user taps the stop icon in the header; only setStoprefresh clears it, and
	 * callers read it with isStoprefresh.
	 */
	boolean stoprefresh;

	OnClickListener onclicklistener;

	public RefreshableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		init();
		MalaLog.e("RefreshableView(ctx,attrs) constructor");
	}

	/**
	 * Like the attrs constructor, this one runs init() to prepare the header, the scroller and
	 * the labels for pull and draw handling.
	 */
	public RefreshableGridView(Context context) {
		super(context);
		mContext = context;
		init();
		MalaLog.e("RefreshableView(ctx) constructor");
	}

	// 在这里初始化箭头动画--箭头图片向上,向下摆放动画,皮筋
	private void init() {
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		scroller = new Scroller(mContext);
		// 默认隐藏
		mRefreshView = LayoutInflater.from(mContext).inflate(
				R.layout.pull_to_refresh_header, null);
		mRefreshViewImage = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewText = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewLastUpdated = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_updated_at);

		// 刷新的时候停止加载的图标
		stoprefreshViewImage = (ImageView) mRefreshView
				.findViewById(R.id.unrefresh_image);

		// Tapping the stop icon marks the round as stopped and calls NetConnection.stop, but
		// leaves isRefreshing, the header and the footer as they are.
		stoprefreshViewImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MalaLog.e("stoprefresh.................");
				stoprefresh = true;
				NetConnection.stop();

			}
		});

		// Adding the header during construction, before any XML children, makes it child 0, so
		// canScroll inspects child 1.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				-refreshTargetTop);
		params.topMargin = refreshTargetTop;
		params.gravity = Gravity.CENTER;
		addView(mRefreshView, params);

		downTextString = mContext.getResources().getString(
				R.string.refresh_down_text);
		releaseTextString = mContext.getResources().getString(
				R.string.refresh_release_text);

	}

	// 更改刷新界面的时间
	private void setRefreshText(String str) {
		mRefreshViewLastUpdated.setText(str);
	}

	// 处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后手离开屏幕后需要在一定的时间内恢复到正常位置
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			// m is the per-event step, positive downward, because lastY is updated on every move.
			int m = y - lastY;
			if ((m < 6 && m > -1) || !isDragging) {
				doMovement(m);
			}
			lastY = y;
			break;

		default:
			break;
		}
		return true;
	}

	// 控制触摸事件什么时候需要拦截
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		boolean canscorll;
		switch (action) {
		// 如果当前正准备刷新的话需要拦截事件，因为这个时默认scrollview可以上下滑动
		case MotionEvent.ACTION_DOWN:
			lastY = (int) e.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			int y = (int) e.getY();
			int m = y - lastY;
			// lastY is shared with onTouchEvent, so after interception the next move there
			// measures from the last position seen here.
			lastY = y;
			canscorll = canScroll();
			MalaLog.e(TAG, "canscorll=" + canscorll);
			// Example: moving from y=300 to y=308 gives m=8, enough to take the gesture when the
			// grid sits at its top; a step of 6 or less leaves it with the grid.
			if (m > 6 && canscorll) {
				return true;
			}
			break;

		default:
			break;
		}

		return false;
	}

	private void fling() {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		MalaLog.e(TAG, "fling()" + layoutParams.topMargin);
		// Margin above 0 is the same test doMovement uses to show the release text, so release
		// starts a reload from the first page exactly when that text showed.
		if (layoutParams.topMargin > 0) {
			// if topMargin > 0 show refresh view
			refresh(true);
		} else {
			returnInitState();
		}
	}

	public void prepareForRefresh() {
		Log.d(TAG, "prepareForRefresh");
		// The arrow is hidden and its drawable cleared while the spinner and refreshing label
		// show; doMovement sets the arrow again on the next drag.
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText
				.setText(R.string.pull_to_refresh_refreshing_label);
	}

	public void prelocation() {
		mRefreshViewText
				.setText(R.string.pull_to_refresh_locationing_label);
	}

	public void prerefresh() {
		mRefreshViewText
				.setText(R.string.pull_to_refresh_refreshing_label);
	}


	private void returnInitState() {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		int i = layoutParams.topMargin;
		// dy is refreshTargetTop itself, so the scroll aims 100 pixels above the current margin;
		// from -40 it would end at -140, and computeScroll's clamp holds the header at -100 once
		// it gets there.
		scroller.startScroll(0, i, 0, refreshTargetTop);

		invalidate();
	}

	private void refresh(boolean reload) {

		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		int i = layoutParams.topMargin;
		prepareForRefresh();
		// dy of -i brings the margin to exactly 0, the header fully shown, whatever the release
		// position.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();

		if (refreshListener != null) {
			MalaLog.e(TAG, "执行了=====refresh");
			if (reload) {
				page.toFirstPage();
			}
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	private void refreshnoScroll(boolean reload) {

		if (refreshListener != null) {
			if (reload) {
				page.toFirstPage();
			}
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	// 能松手尽然松手了,说明刷新已经完成了
	public void finishRefresh() {
		// computeScrollOffset, called here for logging, also advances the scroller's current
		// position.
		MalaLog.e(TAG, "执行了=====finishRefresh" + scroller.computeScrollOffset());
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();

		int i = layoutParams.topMargin;
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		MalaLog.e(TAG, "执行了scroll=====i=" + i + ",refreshTargetTop=" + refreshTargetTop
				+ "," + scroller.computeScrollOffset());
		// Like returnInitState, this aims 100 pixels above the current margin: from 0 it lands on
		// -100, the resting place.
		scroller.startScroll(0, i, 0, refreshTargetTop);

		this.invalidate();
		isRefreshing = false;
		// finishRefresh ends both kinds of round, so it also hides the footer shown by getMore or
		// actRefresh.
		removeFootView();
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

	public void computeScroll() {
		// Runs from the drawing pass; each frame copies the scroller's Y into the header margin
		// and invalidates again until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LayoutParams layoutParams = (LayoutParams) mRefreshView
					.getLayoutParams();
			// The clamp keeps the header from going above -100 even when a scroll's end lies
			// beyond it.
			int k = Math.max(i, refreshTargetTop);
			layoutParams.topMargin = k;
			mRefreshView.setLayoutParams(layoutParams);
			mRefreshView.invalidate();
			this.invalidate();
		}
	}

	private void doMovement(int moveY) {

		// 设置mRefreshView的上边距,实现下拉推动

		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		if (moveY > 0) {
			float i1 = layoutParams.topMargin;
			// The header follows 30 percent of the finger, truncated toward zero: from -100 a
			// 10-pixel step gives -97, and from 5 a 5-pixel step gives 6.5, stored as 6.
			int i = (int) (i1 + moveY * 0.3f);
			layoutParams.topMargin = i;
			mRefreshView.setLayoutParams(layoutParams);
			mRefreshView.invalidate();
			this.invalidate();
		}
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		if (refreshTime != null) {
			setRefreshTime(refreshTime);
		}
		// 动画
		mRefreshViewText.setVisibility(View.VISIBLE);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		int topMargin = layoutParams.topMargin;
		if (topMargin > 0) {
			mRefreshViewText.setText(R.string.refresh_release_text);
			mRefreshViewImage.setImageResource(R.drawable.pulltorefresh_up);
		} else {
			mRefreshViewText.setText(R.string.refresh_down_text);
			mRefreshViewImage.setImageResource(R.drawable.pulltorefresh_arrow);
		}

	}

	public void setRefreshEnabled(boolean b) {
		this.isRefreshEnabled = b;
	}

	public void setRefreshListener(GridRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	private void setRefreshTime(Long refreshTime2) {

	}

	public interface GridRefreshListener {

		void onRefresh(RefreshableGridView refreshableView);

	}

	private boolean canScroll() {
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof GridView) {
				// The grid counts as at its top when position 0 is first visible and its first
				// cell's top is within 3 pixels of its top padding; an empty grid reads top as 0.
				int top = ((GridView) childView).getChildAt(0) == null ? 0
						: ((GridView) childView).getChildAt(0).getTop();
				int pad = ((GridView) childView).getListPaddingTop();

				return (Math.abs(top - pad) < 3 && ((GridView) childView)
						.getFirstVisiblePosition() == 0);
			} else if (childView instanceof ScrollView) {
				return ((ScrollView) childView).getScrollY() == 0;
			}
		}
		return false;
	}

	private void addLoading() {

		View searchLayout = LayoutInflater.from(mContext).inflate(
				R.layout.pull_to_refresh_footer, null);

		loadingLayout.removeAllViews();
		loadingLayout.addView(searchLayout,
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));

		loadingLayout.setVisibility(View.VISIBLE);
	}

	public GridView getGridview() {
		return gridview;
	}

	@SuppressWarnings("deprecation")
	public void setGridview(GridView gridview, LinearLayout layout,
			final BaseAdapter adapter) {
		this.gridview = gridview;
		this.loadingLayout = layout;

		// Only a view with id moreid that is given this listener loads the next page; any other id
		// is ignored.
		onclicklistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case moreid:
					page.nextPage();
					int i = page.getPage();
					getMore(false);
					i=page.getPage();
					break;

				default:
					break;
				}
			}
		};

		gridview.setAdapter(adapter);
		gridview.setCacheColorHint(0);

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem here is one past the last visible cell: first 6 with 6 visible gives
				// 12, matching an adapter count of 12 when its last item shows.
				lastItem = firstVisibleItem + visibleItemCount;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (lastItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					logIncrea();

				}
			}

		});

	}

	private void logIncrea() {

		// Paging stops once page reaches maxpage: with maxpage 3, page 2 moves to 3 and requests
		// it, and page 3 does nothing.
		if (page.getPage() < page.getMaxpage()) {
			
			page.nextPage();
			int i = page.getPage();

			getMore(false);

			i=page.getPage();
		}

	}

	public void actRefresh(boolean reload) {
		addLoading();
		refresh(reload);
	}

	public void getMore(boolean reload) {
		// addLoading makes the footer visible again before the listener runs, since finishRefresh
		// hid it at the end of the previous round.
		addLoading();
		refreshnoScroll(reload);

	}

	public void removeFootView() {
		loadingLayout.setVisibility(View.GONE);
	}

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
