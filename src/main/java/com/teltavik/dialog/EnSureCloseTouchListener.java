/*
 * Shows the pressed or normal close image on a UniPayEnSureDialog's button, loaded from the owner
 * context's assets. On release it reports UniPayEnSureDialog.CANCEL to the dialog's listener and
 * dismisses the dialog. Unlike the Alipay and help close listeners, it also restores the image on
 * ACTION_CANCEL.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

class EnSureCloseTouchListener implements View.OnTouchListener {
	final UniPayEnSureDialog dialog;
	final Button button;

	EnSureCloseTouchListener(UniPayEnSureDialog uniPayEnSureDialog, Button close) {
		this.dialog = uniPayEnSureDialog;
		this.button = close;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		// DOWN and MOVE load close_press.png, while OUTSIDE, CANCEL, UP and anything else load
		// close.png. A gesture taken over by a parent therefore still ends on the normal image.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = UniPayEnSureDialog.getOwnerContext(this.dialog).getAssets();
				is = am.open("unicom_base/close_press.png");
				dr = Drawable.createFromStream(is, "close_press.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			try {
				am = UniPayEnSureDialog.getOwnerContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				am = UniPayEnSureDialog.getOwnerContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Disabling first stops further touches from reaching this listener, so CANCEL is
			// reported only once before the dialog goes.
			this.button.setEnabled(false);
			UniPayEnSureDialog.getListener(this.dialog).UniPayEnSureResult(UniPayEnSureDialog.CANCEL);
			this.dialog.dismiss();
			break;
		default:
			try {
				am = UniPayEnSureDialog.getOwnerContext(this.dialog).getAssets();
				is = am.open("unicom_base/close.png");
				dr = Drawable.createFromStream(is, "close.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// Returning false lets the Button's own touch handling run after this listener. Because a
		// clickable button consumes the gesture, MOVE and UP still come back here.
		return false;
	}
}
