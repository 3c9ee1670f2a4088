/*
 * Handles the close button of PUnipayEnsureOneDialog. Down and move actions show the pressed
 * image, and any other action shows the normal one.
 */
package com.teltavik.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 竖屏确认框的关闭按钮：按下换图，松开时报告 CANCEL(2) 并关闭
 */
class EnsureOneCloseTouchListener implements View.OnTouchListener {

	final PUnipayEnsureOneDialog dialog;
	final Button button;

	EnsureOneCloseTouchListener(PUnipayEnsureOneDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		button.setBackgroundDrawable(SdkViews.asset(PUnipayEnsureOneDialog.getDialogContext(dialog),
				action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? "unicom_base/close_press.png" : "unicom_base/close.png"));
		if (action == MotionEvent.ACTION_UP) {
			// A disabled view no longer receives touch-listener calls, so disabling the button
			// before the callback keeps CANCEL from being reported twice.
			button.setEnabled(false);
			PUnipayEnsureOneDialog.getOneSureListener(dialog).OneSure(PUnipayEnsureOneDialog.CANCEL);
			dialog.dismiss();
		}
		// Returning true consumes every event, so the button's own click handling never runs.
		return true;
	}
}
