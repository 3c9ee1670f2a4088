/*
 * Swaps the confirm button's background between its normal and pressed images as touch events
 * arrive. On finger-up it disables the button, reports ENSURE to the dialog's listener and
 * dismisses the dialog. It returns true for every event, so the button's own touch and click
 * handling never runs.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

class UniPayEnSureButtonTouchListener implements View.OnTouchListener {
	final UniPayEnSureDialog dialog;

	UniPayEnSureButtonTouchListener(UniPayEnSureDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE, and 1 is ACTION_UP. Action 4,
		// ACTION_OUTSIDE, breaks out to the restore code after the switch. Action 3
		// (ACTION_CANCEL) and any other value take the default branch.
		switch (event.getAction()) {
		default:
			try {
				UniPayEnSureDialog.getEnsureButton(this.dialog).setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			try {
				UniPayEnSureDialog.getEnsureButton(this.dialog).setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(this.dialog), "unicom_base/btn_ac_click.png", "btn_ac_click.png"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			UniPayEnSureDialog.getEnsureButton(this.dialog).setEnabled(false);
			try {
				UniPayEnSureDialog.getEnsureButton(this.dialog).setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			UniPayEnSureDialog.getListener(this.dialog).UniPayEnSureResult(UniPayEnSureDialog.ENSURE);
			this.dialog.dismiss();
			return true;
		case 4:
		}
		try {
			UniPayEnSureDialog.getEnsureButton(this.dialog).setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
