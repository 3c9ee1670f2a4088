/*
 * Only ACTION_UP does anything. Every other action is consumed with no image change.
 */
package com.teltavik.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 竖屏确认框的“其他支付方式”：松开时报告 OTHER(3) 并关闭
 */
class OtherPayButtonTouchListener implements View.OnTouchListener {

	final PUnipayEnsureOneDialog dialog;
	final Button button;

	OtherPayButtonTouchListener(PUnipayEnsureOneDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A disabled view stops passing touches to this listener, so OTHER is reported once.
			button.setEnabled(false);
			PUnipayEnsureOneDialog.getOneSureListener(dialog).OneSure(PUnipayEnsureOneDialog.OTHER);
			dialog.dismiss();
		}
		// Returning true consumes every event, including those that are ignored.
		return true;
	}
}
