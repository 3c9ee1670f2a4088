/*
 * Touch handler for a ShenzhouFuMoneySeletedDialog close button. Press and move show the pressed
 * image, and other actions restore the normal one. Release restores the normal image, disables the
 * button, calls SeletedMoney(1, "") on the dialog's listener and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

/**
 * 
 *@Title:ShenzhouMoneyTouchListener
 *@Description: 自定义TouchListener实现类
 */
class ShenzhouMoneyTouchListener implements android.view.View.OnTouchListener {

	final ShenzhouFuMoneySeletedDialog dialog;
	final Button button;

	ShenzhouMoneyTouchListener(ShenzhouFuMoneySeletedDialog dialog,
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
				button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_base/close_press.png", "close_press.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			
			try {
				button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Disabled views no longer receive OnTouchListener calls, so a repeated release cannot
			// call SeletedMoney again.
			button.setEnabled(false);

			ShenzhouFuMoneySeletedDialog.getListener(dialog).SeletedMoney(1, "");
			dialog.dismiss();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning true consumes every touch event, so no click listener on the button fires.
		return true;
	}
}
