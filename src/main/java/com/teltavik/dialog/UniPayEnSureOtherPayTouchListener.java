/*
 * Gives the dialog's other-payment button a pressed image while the finger is down or moving, and
 * the normal image on every other action. On finger-up it also disables the button, reports OTHER
 * to the dialog's listener and dismisses the dialog. Image-loading exceptions are printed and
 * ignored, so the result still goes out when an image fails to load.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class UniPayEnSureOtherPayTouchListener implements View.OnTouchListener {
	UniPayEnSureOtherPayTouchListener(UniPayEnSureDialog enSureDialog, Button otherPayButton) {
        this.enSureDialog = enSureDialog;
        this.otherPayButton = otherPayButton;
    }

    final UniPayEnSureDialog enSureDialog;

    /**
     * Held directly, unlike the confirm button, which is fetched from the dialog on each event.
     */
    final Button otherPayButton;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an_click.png", "btn_an_click.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			try {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			otherPayButton.setEnabled(false);
			UniPayEnSureDialog.getListener(enSureDialog).UniPayEnSureResult(UniPayEnSureDialog.OTHER);
			enSureDialog.dismiss();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				otherPayButton.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling,
		// including any click listener, still runs after this one.
		return false;
	}
}
