/*
 * Gives the help dialog's back button a pressed look and closes the dialog on release. Down (0)
 * and move (2) show the pressed image. Release (1) restores the normal image, disables the button
 * and dismisses the dialog. Any other action, including 4, only restores the normal image. Every
 * path returns true, so the touch is consumed and no click listener on the button runs.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class HelpBackTouchListener implements View.OnTouchListener {
	final HelpDialog dialog;
	final Button back;

	HelpBackTouchListener(HelpDialog dialog, Button back) {
		this.dialog = dialog;
		this.back = back;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			try {
				this.back
						.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			try {
				this.back
						.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back_press.png", "back_press.png"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			try {
				this.back
						.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A disabled view no longer passes touches to its OnTouchListener, so a second release
			// cannot dismiss the dialog again.
			this.back.setEnabled(false);
			this.dialog.dismiss();

			return true;
		case 4:
		}
		try {
			this.back
					.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
