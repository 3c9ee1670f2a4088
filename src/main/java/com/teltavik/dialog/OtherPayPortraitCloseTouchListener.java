/*
 * Drives the close button of OtherPayLostPersonalMessage. Down and move show the pressed image.
 * Release restores the normal image, disables the button, reports CANCEL and dismisses the dialog.
 * All other actions restore the normal image.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class OtherPayPortraitCloseTouchListener implements View.OnTouchListener {
	final OtherPayLostPersonalMessage message;
	final Button closeBtn;

	OtherPayPortraitCloseTouchListener(OtherPayLostPersonalMessage message, Button closeBtn) {
		this.message = message;
		this.closeBtn = closeBtn;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The default label comes first in the source, but dispatch is by value.
		switch (event.getAction()) {
		default:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_base/close.png", "close.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		// 0 is ACTION_DOWN and 2 is ACTION_MOVE.
		case 0:
		case 2:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_base/close_press.png", "close_press.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Disabled before the callback. A disabled view no longer passes touches to this
			// listener, so CANCEL is reported once.
			this.closeBtn.setEnabled(false);
			// Reported while the dialog is still showing, then dismissed.
			OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.CANCEL);
			this.message.dismiss();
			return true;
		// 4 is ACTION_OUTSIDE. Its empty case leaves the switch and runs the restore below. Every
		// other case returns inside the switch.
		case 4:
		}
		try {
			this.closeBtn.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_base/close.png", "close.png"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the trailing image load throws. Every path consumes the event.
		return true;
	}
}
