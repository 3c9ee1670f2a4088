/*
 * Gives a stretchy-header effect: dragging down while the content child is at its top grows the
 * overview view's height toward picheight and moves the scroll view's negative top margin toward
 * 0. onInterceptTouchEvent claims moves of more than 6 px downward when canScroll reports child 1
 * at its top, and onTouchEvent applies them through doMovement. On release, a Handler loop shrinks
 * both views back in 30-pixel steps. setView must be called before any touch, since the touch and
 * reset code use overview and scrolview.
 */
package com.ralvifen.mala.ui.MyView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.MalaLog;

public class SquarBackGroud extends LinearLayout {

	private View mRefreshView;
	private int refreshTargetTop = -100;
	private boolean isDragging = false;
	private boolean isRefreshing = false;
	private Scroller scroller;
	private int lastY;
	private Context mContext;

	/**
	 * Starts with a -upheight top margin so it overlaps the bottom of overview by 50 px.
	 */
	View scrolview;
	View overview;
	/**
	 * Resting overview height; drags can grow it up to picheight.
	 */
	int overheight = 180;
	int picheight = 600;
	int upheight = 50;

	public SquarBackGroud(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SquarBackGroud(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setView(View overview, View scrolview) {
		this.overview = overview;
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, overheight);
		overview.setLayoutParams(lp);

		this.scrolview = scrolview;
		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.topMargin = -upheight;
		// This -50 margin is the resting value that doMovement raises toward 0 and mTasks
		// restores.
		scrolview.setLayoutParams(lp);

	}

	private void init() {
		scroller = new Scroller(mContext);

		/* 创建一个刷新头视图对象 */
		mRefreshView = LayoutInflater.from(mContext).inflate(R.layout.myinfo_edit_pull_to_show_fullbackground, null);
		// A 100 px header parked at -100, so it is hidden and takes child index 0.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(mRefreshView, lp);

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
			// doMovement ignores moves that are not positive.
			if ((m < 6 && m > -1) || !isDragging) {
				doMovement(m);
			}
			lastY = y;
			break;
		}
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
			if (m > 6 && canscorll) {
				return true;
			}
			break;
		}

		return false;
	}

	private void fling() {
		returnInitState();
	}

	private void returnInitState() {
		// Starts the stepwise reset on the next message loop pass instead of in the touch
		// callback.
		objHandler.postDelayed(mTasks, 0);
	}

	private Handler objHandler = new Handler();
	// 逐步把滚动视图和背景图收回到初始位置，全部复位后停止
	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			// Counts how many views changed on this step; the loop stops only when neither did.
			int i = 0;
			LayoutParams lp = (LayoutParams) scrolview.getLayoutParams();
			if (lp.topMargin > -upheight) {
				lp.topMargin -= 30;
				if (lp.topMargin < -upheight) {
					lp.topMargin = -upheight;
				}
				scrolview.setLayoutParams(lp);
				scrolview.invalidate();
				i++;
			}
			lp = (LayoutParams) overview.getLayoutParams();
			if (lp.height > overheight) {
				lp.height -= 30;
				if (lp.height < overheight) {
					lp.height = overheight;
				}
				overview.setLayoutParams(lp);
				overview.invalidate();
				i++;
			}
			if (i == 0) {
				objHandler.removeCallbacks(mTasks);
			} else {
				// Another pass follows about 1 ms later; from height 600 it takes 14 steps of 30
				// to reach 180, and the margin goes from 0 to -30 to -50.
				objHandler.postDelayed(mTasks, 1);
			}
		}
	};

	@Override
	public void computeScroll() {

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

		LayoutParams lp = (LayoutParams) scrolview.getLayoutParams();
		if (moveY > 0) {
			float f1 = lp.topMargin;
			// The scroll view moves at 20% of the finger movement and the overview grows at 40%; a
			// 25 px move takes the margin from -50 to -45 and the height from 180 to 190.
			float f2 = moveY * 0.2f;
			int i = (int) (f1 + f2);
			lp.topMargin = i;
			if (lp.topMargin >= 0) {
				lp.topMargin = 0;
			}
			MalaLog.e("domovement i=" + i);
			scrolview.setLayoutParams(lp);
			scrolview.invalidate();
			invalidate();
		}

		lp = (LayoutParams) overview.getLayoutParams();
		if (moveY > 0) {
			float f2 = moveY * 0.4f;
			// The compound assignment truncates the float, so a 3 px move adds 1 px rather than
			// 1.2.
			lp.height += f2;
			if (lp.height >= picheight) {
				lp.height = picheight;
			}
			overview.setLayoutParams(lp);
			overview.invalidate();
			invalidate();
		}
	}

	private boolean canScroll() {
		if (isRefreshing) {
			return false;
		}

		if (getChildCount() > 1) {
			// Child 0 is the header added in init, so child 1 is the first view from the layout; a
			// ListView must have its first row within 3 px of its top padding, and a ScrollView
			// must be at scroll 0.
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				int top = ((ListView) childView).getChildAt(0) == null ? 0 : ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				if ((Math.abs(top - pad) < 3) && ((ListView) childView).getFirstVisiblePosition() == 0) {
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

}
