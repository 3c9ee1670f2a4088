/*
 * Horizontal pager that lays out its children side by side, each as wide as the layout, and
 * changes page by scrolling its own content. During a touch the content follows the finger. On
 * release, the page is chosen by fling speed or by which page is more than half visible, and a
 * Scroller animates there through computeScroll. onInterceptTouchEvent takes the gesture from
 * children once the finger moves past the touch slop. The page change listener is called before
 * each animated snap starts.
 */
package com.galmeto.meshow.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	private OnPageChangeListener pageChangeListener;

	/**
	 * Re-applied in onMeasure, so a size change keeps the same page in view.
	 */
	private int currentPage;
	private int touchSlop;
	private float lastTouchX;

	/**
	 * SIMPLE_DRAG means this layout has claimed the current gesture from its children.
	 */
	private int dragState = NO_DRAG;
	private static final int NO_DRAG = 0;
	private static final int SIMPLE_DRAG =  1;

	private VelocityTracker velocityTracker;
	private int dragStartPage = 0;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentPage = 0;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		String log = "onLayout->" + changed;
		// Children are placed left to right with no gaps, and GONE children take no space.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be EXACTLY so each page can be measured at the full layout size;
		// otherwise an IllegalStateException is thrown.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();
		String log = "count==>" + count;
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			// Each child receives the parent's own specs, making every page the layout's width and
			// height.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// For example, a width of 1080 on page 2 scrolls to x 2160.
		scrollTo(currentPage * width, 0);
	}

	/**
	 * 根据手指滚动itemList
	 */
	private void snapToPage(int whichPage) {
		// Clamped to the range 0 to childCount-1, so with 5 pages a request for page 7 becomes 4.
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		// If the content is already exactly on the target page, there is no animation and no
		// listener call.
		if (getScrollX() == getWidth() * whichPage) {
			return;
		}
		if (pageChangeListener != null) {
			// Called before currentPage changes, so the listener receives the old page as from;
			// PhotoViewer starts loading the new page here.
			pageChangeListener.onPageSelected(currentPage, whichPage);
		}
		final int delta = whichPage * getWidth() - getScrollX();
		// The duration is twice the pixel distance in milliseconds, so a page 540 px away takes
		// 1080 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);

		currentPage = whichPage;
		// invalidate leads to a draw, which calls computeScroll to advance the animation.
		invalidate(); 
	}

	/**
	 * 根绝索引设置当前页
	 * @param whichScreen
	 */
	public void setToScreen(int whichScreen) {
		// Jumps without animation or a listener call; before the first layout getWidth is 0, and
		// onMeasure applies the position later.
		currentPage = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
	}

	/**
	 * 滚动动画
	 */
	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and requests another frame until the
		// animation finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 正在滚动时中断滚动
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			final float newX = x;
			final float deltaX = lastTouchX - newX;
			lastTouchX = newX; // 记录当前坐标
			// The content follows the finger with no limit at the edges, and the snap on release
			// brings it back into range.
			scrollBy((int) deltaX, 0);
			break;

		case MotionEvent.ACTION_UP:
			VelocityTracker velocityTracker = this.velocityTracker;
			// 1000表示单位为px/s
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			String log = "velocityX:" + velocityX;
			final int TURN_THRESHOLD = 600;
			// A fling faster than 600 px/s to the right goes back one page and to the left goes
			// forward one page; otherwise the nearest page wins.
			if (velocityX > TURN_THRESHOLD && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -TURN_THRESHOLD
					&& currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				final int screenWidth = getWidth();
				int whichPage = 0;
				// For example, a width of 1000 and scrollX 1600 give (1600+500)/1000 = 2, so the
				// page more than half visible is chosen.
				whichPage = (getScrollX() + (screenWidth / 2))
						/ screenWidth;
				snapToPage(whichPage);
			}

			// The tracker is recycled after each gesture, and the next event obtains a new one.
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			dragState = NO_DRAG;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragState = NO_DRAG;
			break;
		}
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		String log = "onInterceptTouchEvent-slop:" + touchSlop;
		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = event.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (dragState == SIMPLE_DRAG )) {
			return true;
		}

		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			// A touch down during an animation claims the gesture at once, so the user can catch
			// the moving page.
			dragState = scroller.isFinished() ? NO_DRAG : SIMPLE_DRAG ;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragState = NO_DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			final float dragX = x;
			final int slop = (int) Math.abs(lastTouchX - dragX);
			// Intercepting only past the slop leaves plain taps to the children, such as the retry
			// link.
			if (slop > touchSlop) {
				dragState = SIMPLE_DRAG ;
			}
			break;
		}		
		// Returning true sends the rest of the gesture to onTouchEvent, which continues from the
		// lastTouchX recorded here.
		return dragState != NO_DRAG;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
}
