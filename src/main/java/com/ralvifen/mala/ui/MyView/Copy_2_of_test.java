/*
 * Pull-down gesture handling for a LinearLayout whose first child is a hidden 100-pixel header and
 * whose second child is scrollable content. onInterceptTouchEvent takes over a downward move only
 * when child 1 is a ListView or ScrollView at its top. onTouchEvent then passes each step to
 * doMovement, which lowers the header and shrinks the view given to setView. Release calls fling
 * to put both back. The header is animated through the Scroller: startScroll sets a target, and
 * computeScroll, run while drawing, copies the current Y into the header's top margin. setView
 * must be called before any touch move or release, because both paths read the overview's
 * FrameLayout parameters.
 */
package com.ralvifen.mala.ui.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.MalaLog;

public class Copy_2_of_test extends LinearLayout {

	private Context mContext;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private Scroller scroller;
	// 记录上次的位置
	private int lastY;

	private View mRefreshView;
	/**
	 * Resting top margin of the header; its negation, 100, is also the header height, so at -100
	 * the header sits fully above the visible area.
	 */
	private int refreshTargetTop = -100;
	private boolean isDragging = false;
	private boolean isRefreshing = false;
	View overview;
	/**
	 * Height in pixels given to the overview by setView and restored by returnInitState;
	 * doMovement only shrinks it toward zero.
	 */
	int overheight = 50;
	private RefreshListener refreshListener;

	/**
	 * Only this constructor runs init, so only it adds the header child and the scroller that the
	 * touch and scroll methods read.
	 */
	public Copy_2_of_test(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public Copy_2_of_test(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The overview must sit in a FrameLayout, since doMovement and returnInitState cast its
	 * parameters to FrameLayout.LayoutParams; bottom gravity keeps it anchored while its height
	 * shrinks.
	 */
	public void setView(View view) {
		this.overview = view;
		FrameLayout.LayoutParams paramsf = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, overheight);
		paramsf.gravity = Gravity.BOTTOM;
		overview.setLayoutParams(paramsf);
	}

	private void init() {
		// Both rotations turn a view half a turn about its centre in 250 ms and keep the final
		// angle.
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
				R.layout.myinfo_edit_pull_to_show_fullbackground, null);
		// Adding the header during construction, before any XML children, makes it child 0, which
		// is why canScroll inspects child 1.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				-refreshTargetTop);
		params.topMargin = refreshTargetTop;
		params.gravity = Gravity.CENTER;
		addView(mRefreshView, params);

	}

	// 处理触摸事件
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
			// m is the change since the previous event, positive when the finger moves down; lastY
			// is updated on every move, so m is a per-event step, not the total drag.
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
			lastY = y;
			canscorll = canScroll();
			// Example: a step from y=200 to y=210 gives m=10, taken over only if canScroll finds
			// the content at its top and no refresh running.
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
		returnInitState();
	}

	private void returnInitState() {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		int i = layoutParams.topMargin;
		// dy is the distance back to -100, so a header at margin -90 scrolls by -10 and ends
		// exactly at its resting place.
		scroller.startScroll(0, i, 0, refreshTargetTop - i);
		
		FrameLayout.LayoutParams  paramsf=(android.widget.FrameLayout.LayoutParams) overview.getLayoutParams();
		paramsf.height=overheight;
		overview.setLayoutParams(paramsf);
		overview.invalidate();
		this.invalidate();
	}

	private void refresh(boolean reload) {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		int i = layoutParams.topMargin;
		scroller.startScroll(0, i, 0, 0 - i);
		this.invalidate();
		if (refreshListener != null) {
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	private void refreshnoScroll(boolean reload) {

		if (refreshListener != null) {
			// 具体的刷新
			refreshListener.onRefresh(this);
			isRefreshing = true;

			MalaLog.e("refreshnoScroll isRefreshing = true");
		}
	}

	public void computeScroll() {
		if (scroller != null && scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LayoutParams layoutParams = (LayoutParams) mRefreshView
					.getLayoutParams();
			// The clamp keeps the header from going above -100 when a scroll's end lies beyond it.
			int k = Math.max(i, refreshTargetTop);
			layoutParams.topMargin = k;
			mRefreshView.setLayoutParams(layoutParams);
			mRefreshView.invalidate();
			this.invalidate();
		}
	}

	private void doMovement(int moveY) {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();
		if (moveY > 0) {
			//手势向下时
			float i1 = layoutParams.topMargin;
			// Only a tenth of the finger movement reaches the header, and the cast truncates
			// toward zero: from -100 a 5-pixel step gives -99.5, stored as -99.
			int i = (int) (i1 + moveY * 0.1f);
			layoutParams.topMargin = i;
			MalaLog.e("domovement i="+i);
			mRefreshView.setLayoutParams(layoutParams);
			mRefreshView.invalidate();
			this.invalidate();
		}
		
		//压缩上面view
		android.widget.FrameLayout.LayoutParams  paramsf=(android.widget.FrameLayout.LayoutParams) overview.getLayoutParams();
		if (moveY > 0) {
			// The compound assignment converts back to int: a height of 50 and a 20-pixel step
			// give 48; the result is floored at 0.
			paramsf.height-=moveY*0.1f;
			if (paramsf.height<=0) {
				paramsf.height=0;
			}
			overview.setLayoutParams(paramsf);
			overview.invalidate();
			this.invalidate();
		}
		int topMargin = layoutParams.topMargin;
	}

	public void setRefreshListener(RefreshListener refreshListener) {

		this.refreshListener = refreshListener;
	}

	public interface RefreshListener {

		void onRefresh(Copy_2_of_test refreshableView);

	}

	public void finishRefresh() {
		LayoutParams layoutParams = (LayoutParams) mRefreshView
				.getLayoutParams();

		int i = layoutParams.topMargin;

		// dy is refreshTargetTop itself, so the target is 100 pixels above the current margin:
		// from 0 it lands on -100.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		this.invalidate();
		isRefreshing = false;
	}

	private boolean canScroll() {
		if (isRefreshing)
			return false;
		// Child 0 is the header, so the content tested is child 1; with no such child or another
		// view type the layout never intercepts.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				// A ListView counts as at its top when position 0 is first visible and its first
				// row's top is within 3 pixels of the list's top padding; an empty list reads top
				// as 0.
				int top = ((ListView) childView).getChildAt(0) == null ? 0
						: ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();

				return (Math.abs(top - pad) < 3 && ((ListView) childView)
						.getFirstVisiblePosition() == 0);
			} else if (childView instanceof ScrollView) {
				return ((ScrollView) childView).getScrollY() == 0;
			}
		}
		return false;
	}

}
