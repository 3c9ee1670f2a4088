/*
 * Handles touches on a dialog's close button. While the finger is down or moving, the button shows
 * a pressed image loaded from packaged assets; on leaving it, or on any other action, it shows the
 * normal image. On release it disables the button, reports CANCEL to the dialog's listener and
 * dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class CloseButtonTouchListener implements View.OnTouchListener {
    final Button closeButton;
     final AlipayWebViewDialog dialog;
	
    CloseButtonTouchListener(AlipayWebViewDialog alipayDialog, Button button) {
				dialog=alipayDialog;
				closeButton=button;
				
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Each action only swaps the background, except ACTION_UP, which also closes the dialog; a
		// failed image load is printed and the rest of the case still runs.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN :
			try {
				closeButton.setBackgroundDrawable(
		            loadAsset("unicom_base/close_press.png", "close_press.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP :
			try {
				closeButton.setBackgroundDrawable(
		            loadAsset("unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Android stops passing touches to this listener once the view is disabled, so the
			// cancel is reported once.
			closeButton.setEnabled(false);			
			// The listener is told CANCEL before dismiss() runs, so it hears of the cancel before
			// the dialog closes.
			AlipayWebViewDialog.getListener(dialog).opearation(AlipayWebViewDialog.CANCEL);
			dialog.dismiss();
			break;
		case MotionEvent.ACTION_OUTSIDE :
			try {
				closeButton.setBackgroundDrawable(
		            loadAsset("unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE :
			try {
				closeButton.setBackgroundDrawable(
		            loadAsset("unicom_base/close_press.png", "close_press.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default :
			try {
				closeButton.setBackgroundDrawable(
		            loadAsset("unicom_base/close.png", "close.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}			
		// Returning true consumes every event, so the button's own click handling never runs; this
		// listener handles the whole gesture.
		return true;
	}

	/**
	 * Opens the asset at path using the dialog's host context; name is passed to SdkViews.asset
	 * unchanged.
	 */
	private Drawable loadAsset(String path, String name) throws IOException {
		return SdkViews.asset(AlipayWebViewDialog.getHostContext(dialog), path, name);
	}

}
