/*
 * Gives a HelpDialog's close button its pressed and normal images from the host context's assets,
 * and closes the dialog when the touch is released. No result is reported to any listener;
 * dismissal is the only effect.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

class HelpCloseTouchListener implements View.OnTouchListener {
	final HelpDialog dialog;
	final Button closeButton;

	HelpCloseTouchListener(HelpDialog helpDialog, Button close) {
		this.dialog = helpDialog;
		this.closeButton = close;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		// DOWN and MOVE use close_press.png, while OUTSIDE, UP and others use close.png.
		// ACTION_CANCEL falls to the default, which restores the normal image without closing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = HelpDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_base/close_press.png");
				dr = Drawable.createFromStream(is, "close_press.png");
				is.close();
				this.closeButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				am = HelpDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.closeButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				am = HelpDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.closeButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Disabling before dismissing keeps a late touch from reaching this listener while the
			// dialog closes.
			this.closeButton.setEnabled(false);
			this.dialog.dismiss();
			break;
		default:
			try {
				am = HelpDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.closeButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming every event makes UP the only path that closes the dialog.
		return true;
	}
}
