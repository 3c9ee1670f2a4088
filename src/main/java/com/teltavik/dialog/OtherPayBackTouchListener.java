/*
 * Handles the back button of OtherPayLostPersonalMessage. DOWN and MOVE show back_press.png, and
 * other actions show back.png. UP reports OtherPayLostPersonalMessage.BACK through the message's
 * listener and then dismisses the message.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

class OtherPayBackTouchListener implements View.OnTouchListener {
	final OtherPayLostPersonalMessage message;
	final Button backButton;
	final Button signalButton;

	OtherPayBackTouchListener(OtherPayLostPersonalMessage message,
			Button btnBack, Button btnSignal) {
		this.message = message;
		this.backButton = btnBack;
		this.signalButton = btnSignal;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		switch (event.getAction()) {
		// UP restores the normal image, then disables the button so the platform stops routing its
		// touches here. It then reports BACK and dismisses, so the listener hears BACK while the
		// message is still showing.
		case MotionEvent.ACTION_UP:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/back.png");
				dr = Drawable.createFromStream(is, "back.png");
				is.close();
				this.backButton.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.backButton.setEnabled(false);
			OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.BACK);
			this.message.dismiss();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = OtherPayLostPersonalMessage.getContext(OtherPayBackTouchListener.this.message)
						.getAssets();
				is = am.open("unicom_extend/back_press.png");
				dr = Drawable.createFromStream(is, "back_press.png");
				is.close();
				this.backButton.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				am = OtherPayLostPersonalMessage.getContext(OtherPayBackTouchListener.this.message)
						.getAssets();
				is = am.open("unicom_extend/back.png");
				// BitmapDrawable.createFromStream is the static method inherited from Drawable, so
				// this branch decodes the same way as the others.
				dr = BitmapDrawable.createFromStream(is, "back.png");
				is.close();
				this.backButton.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/back.png");
				dr = Drawable.createFromStream(is, "back.png");
				is.close();
				this.backButton.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming the event keeps the button's own touch handling from running.
		return true;
	}
}
