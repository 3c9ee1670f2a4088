/*
 * Makes the close button of ShenzhouFuMoneySeletedDialog show a pressed image while held. On
 * release it restores the normal image, disables itself, calls the dialog listener's SeletedMoney
 * and dismisses the dialog. Any other action, including outside (4) and cancel, only restores the
 * normal image. Images come from the unicom_base folder, and each branch returns true, so the
 * touch is always consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class ShenzhouCloseTouchListener implements View.OnTouchListener {
	final ShenzhouFuMoneySeletedDialog dialog;
	final Button closeBtn;

	ShenzhouCloseTouchListener(ShenzhouFuMoneySeletedDialog dialog, Button closeBtn) {
		this.dialog = dialog;
		this.closeBtn = closeBtn;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_base/close_press.png", "close_press.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			try {
				this.closeBtn.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.closeBtn.setEnabled(false);
			// The listener is told before dismiss, with 1 and an empty string as its arguments.
			ShenzhouFuMoneySeletedDialog.getListener(this.dialog).SeletedMoney(1, "");
			this.dialog.dismiss();
			return true;
		case 4:
		}
		try {
			this.closeBtn.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
