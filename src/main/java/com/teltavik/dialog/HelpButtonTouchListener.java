/*
 * Shows the pressed nine-patch image on the help button while it is held or moved over. Cancel,
 * outside touch, release and any other action restore the normal one. Release also opens a help
 * dialog. Images load through SdkViews.asset with the message dialog's context.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class HelpButtonTouchListener implements View.OnTouchListener{
	HelpButtonTouchListener(OtherPayLostPersonalMessage message, Button btnHelp) {
		this.message = message;
		this.btnHelp = btnHelp;
	}

	final OtherPayLostPersonalMessage message;

	final Button btnHelp;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		// MOVE shares the pressed branch, so the pressed image is reloaded and reapplied on every
		// move event while the finger stays down.
		case MotionEvent.ACTION_MOVE:
			Log.v("xyf", "action down");
			try {
				btnHelp.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(message), "unicom_extend/bt_help_press.9.png", "bt_help_press.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			try {
				btnHelp.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(message), "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				btnHelp.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(message), "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				btnHelp.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(message), "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new HelpDialog is built from the message dialog's context on every release, so
			// repeated taps each open their own dialog.
			new HelpDialog(OtherPayLostPersonalMessage.getContext(message)).show();
			break;
		default:
			try {
				btnHelp.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(message), "unicom_extend/bt_help.9.png", "bt_help.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning true consumes all events, so the button's own click handling is never reached
		// and help opens only from ACTION_UP.
		return true;
	}
}
