/*
 * Swaps the close button between its pressed and normal images as touches arrive. On release it
 * reports a cancel to the dialog's listener and dismisses the dialog. Each image is loaded through
 * SdkViews.asset with the dialog's host context. A failed load only prints the stack trace and
 * leaves the previous background in place.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class AlipayCloseTouchListener implements View.OnTouchListener{
	AlipayCloseTouchListener(AlipayWebViewDialog webViewDialog, Button btnClose) {
        this.webViewDialog = webViewDialog;
        this.btnClose = btnClose;
    }

    final AlipayWebViewDialog webViewDialog;
	
	final Button btnClose;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				try {
					btnClose.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(webViewDialog), "unicom_base/close_press.png", "close_press.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				try {
					btnClose.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(webViewDialog), "unicom_base/close.png", "close.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP:
				try {
					btnClose.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(webViewDialog), "unicom_base/close.png", "close.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Disabling comes first because Android only calls an OnTouchListener on an
				// enabled view. No later event from this gesture can then report CANCEL a second
				// time.
				btnClose.setEnabled(false);
				AlipayWebViewDialog.getListener(webViewDialog).opearation(AlipayWebViewDialog.CANCEL);
				webViewDialog.dismiss();
				break;
			case MotionEvent.ACTION_OUTSIDE:
				try {
					btnClose.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(webViewDialog), "unicom_base/close.png", "close.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					btnClose.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(webViewDialog), "unicom_base/close.png", "close.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			
		}
		// Returning true consumes every event, so the button's own click handling never runs and
		// the close action happens only in the ACTION_UP branch.
		return true;
	}
}
