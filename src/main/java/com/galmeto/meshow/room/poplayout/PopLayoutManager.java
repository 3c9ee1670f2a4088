package com.galmeto.meshow.room.poplayout;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Shows one PopLayout at a time in a PopupWindow over parentView. Touches go first to
 * touchListener; a touch outside closes the window.
 */
public final class PopLayoutManager implements PopupWindow.OnDismissListener, View.OnTouchListener {

	public View parentView;
	/** the shown layout; content is the same object under the name some screens use */
	public PopLayout popup;
	public PopLayout content;
	public PopupWindow popupWindow;
	public PopupWindow.OnDismissListener dismissListener;
	public PopTouchListener touchListener;

	public PopLayoutManager(View parentView) {
		this.parentView = parentView;
	}

	public final void setPopup(PopLayout layout) {
		if (isShowing())
			popupWindow.dismiss();
		popup = content = layout;
		if (popupWindow == null) {
			popupWindow = new PopupWindow(parentView.getContext());
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchInterceptor(this);
			popupWindow.setOnDismissListener(this);
		}
		popupWindow.setContentView(layout.getView());
		popupWindow.setWidth(layout.getWidth());
		popupWindow.setHeight(layout.getHeight());
	}

	public final void setContent(PopLayout layout) {
		setPopup(layout);
	}

	public final void setLayout(PopLayout layout) {
		setPopup(layout);
	}

	public final void show() {
		if (popup != null && !isShowing())
			popupWindow.showAtLocation(parentView, popup.getGravity(), popup.getOffsetX(), popup.getOffsetY());
	}

	public final void hide() {
		dismiss();
	}

	public final void dismiss() {
		if (isShowing())
			popupWindow.dismiss();
	}

	public final boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/** screens that need a signed-in user call this when there is none */
	public final void checkLogin() {
		MeshowUtils.showToast(parentView.getContext(), R.string.kk_login_not_yet);
	}

	@Override
	public final void onDismiss() {
		if (popup != null)
			popup.onDismiss();
		if (dismissListener != null)
			dismissListener.onDismiss();
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return touchListener != null && event.getAction() == MotionEvent.ACTION_DOWN
				&& touchListener.onTouch(event.getRawX(), event.getRawY());
	}
}
