/*
 * A ListView that measures to its full content height and loads further pages when scrolled to the
 * end. setListview must be called first: it installs the adapter, the external footer layout and
 * the scroll listener, and every footer method reads that layout. Reaching the end while idle
 * calls logIncrea, which advances the Page and, through getMore, calls the RefreshListener. The
 * caller ends each round with finishRefresh, which hides or removes the footer depending on
 * whether pages remain.
 */
package com.ralvifen.mala.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.utils.MalaLog;

public class MyListView extends ListView {

	LinearLayout loadingLayout;

	BaseAdapter adapter;

	private Context mContext;

	Page page = new Page();

	int lastItem = 0;

	boolean addfootview;

	OnClickListener onclicklistener;
	 private RefreshListener refreshListener;
	private boolean isRefreshing = false;

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyListView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so MAX_VALUE shifted right by 2 is the
		// largest size allowed; with AT_MOST the list measures every row, as needed inside a
		// ScrollView.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Acts only when setListview was told to use the built-in footer; removeFootView hides the
	 * layout in every case.
	 */
	public void hideFootView() {
		if (addfootview) {
			loadingLayout.setVisibility(View.GONE);
		}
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

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * addfootview 是否添加自带的加载footview
	 * 
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public void setListview(BaseAdapter adapter, boolean addfootview,
			LinearLayout layout) {
		this.adapter = adapter;
		this.addfootview = addfootview;
		this.loadingLayout = layout;

		if (addfootview) {

			addLoading();
		}

		setAdapter(adapter);
		setCacheColorHint(0);
		setDivider(getResources().getDrawable(R.drawable.gline));

		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem is the position of the last visible row: first 15 with 6 visible gives
				// 20, which matches an adapter count of 20, one past the adapter's last index.
				lastItem = firstVisibleItem + visibleItemCount - 1;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (lastItem == adapter.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					// While a page is loading, reaching the end again only shows the footer, so no
					// second request starts.
					if (isRefreshing) {
						showLoading();
					} else {
						logIncrea();
					}

				}
			}

		});

	}

	private void logIncrea() {

		// && binds before ||. A negative maxpage always allows the next page and zero never does.
		// A positive one allows it while page is below maxpage.
		if (page.getPage() < page.getMaxpage() && page.getMaxpage() > 0
				|| page.getMaxpage()<0) {


			// The page is advanced before the listener runs, so onRefresh, which receives this
			// view, can read the new page from getPage.
			page.nextPage();

			getMore(false);

		}

	}

	public void getMore(boolean reload) {
		showLoading();
		refreshnoScroll(reload);

	}
	private void refreshnoScroll(boolean reload) {

		if (refreshListener != null) {
			if (reload) {
				// reload restarts at the first page before the listener is asked.
				page.toFirstPage();
			}
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;

			MalaLog.e("refreshnoScroll isRefreshing = true");
		}
	}
	private void refresh(boolean reload) {

		invalidate();

		if (refreshListener != null) {
			if (reload) {
				page.toFirstPage();
			}
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;
			MalaLog.e("refresh isRefreshing = true");

		}
	}
	public void finishRefresh() {
		isRefreshing = false;

		// Example: page 3 of maxpage 3 falls to the else branch and removes the footer; maxpage -1
		// goes through hideFootView, which acts only with the built-in footer.
		if (page.getPage() < page.getMaxpage() || page.getMaxpage()<0) {
			hideFootView();
		} else if (page.getPage() >= page.getMaxpage()) {
			removeFootView();
		}
	}
	
	public void actRefresh(boolean reload) {
		// addLoading re-inflates the footer into the layout each time, replacing its earlier
		// contents.
		addLoading();
		refresh(reload);
	}
	
	
	public void setRefreshListener(RefreshListener refreshListener) {

		this.refreshListener = refreshListener;
	}
	
	public interface RefreshListener {

		void onRefresh(MyListView refreshableView);

	}
	
	public void removeFootView() {
		loadingLayout.setVisibility(View.GONE);
	}
}
