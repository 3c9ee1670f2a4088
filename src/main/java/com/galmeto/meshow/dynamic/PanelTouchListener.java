/*
 * Hides the emoticon panel on a touch-down and returns false, so the touch still reaches other
 * views.
 */
package com.galmeto.meshow.dynamic;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击界面空白处隐藏表情视图
 *
 */
final class PanelTouchListener implements View.OnTouchListener{

	private MessageDetailed activity;

	PanelTouchListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN && activity.emoView.isShown()) {
			activity.emoView.hide();
		}
		return false;
	}
}
