/*
 * Touch handler for an OtherPayLostPersonalMessage close button. Press and move show the pressed
 * image, and outside or other actions restore the normal one. Release restores the normal image,
 * disables the button, reports CANCEL through the dialog's listener and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

/**
 * 
 *@Title:OtherPayCloseTouchListener
 *@Description: 点击监听
 */
class OtherPayCloseTouchListener implements android.view.View.OnTouchListener {

	final OtherPayLostPersonalMessage dialog;
	final Button button;

	OtherPayCloseTouchListener(OtherPayLostPersonalMessage dialog,
			Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(dialog), "unicom_base/close_press.png", "close_press.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			
			try {
				button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(dialog), "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The framework calls an OnTouchListener only on enabled views, so disabling first
			// stops a later release from reporting CANCEL a second time.
			button.setEnabled(false);

			OtherPayLostPersonalMessage.getListener(dialog).OtherPaySelect(OtherPayLostPersonalMessage.CANCEL);
			dialog.dismiss();

			break;
		case MotionEvent.ACTION_OUTSIDE:
			try
			{
				Drawable bd = SdkViews.asset(OtherPayLostPersonalMessage.getContext(dialog), "unicom_base/close.png", "close.png");
				button.setBackgroundDrawable(bd);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			break;
		default:
			try {
				button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(dialog), "unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Every event is consumed, so the button's own click handling never runs.
		return true;
	}
}
