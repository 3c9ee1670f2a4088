/*
 * Drives the pressed look of the image view held by OtherPayLostPersonalMessage. On release it
 * selects OtherPayLostPersonalMessage.ALIPAY through that message's listener and dismisses the
 * message. Each event decodes one asset image from the message's context into the view's
 * background. The single stream opened inside the switch is closed once, after it.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

class AlipayPicTouchListener implements View.OnTouchListener {
	/**
	 * Owns the image view, the context used for assets, and the selection listener.
	 */
	final OtherPayLostPersonalMessage message;

	AlipayPicTouchListener(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Drawable dr = null;
		AssetManager am = null;
		InputStream is = null;
		// MOVE and DOWN share the pressed image, while OUTSIDE, UP and the default branch load the
		// normal image.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			Log.v("TouchDebug", "action down");
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/pic_alipay_press.png");
				dr = Drawable.createFromStream(is, "pic_alipay_press.png");
				OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/pic_alipay.png");
				dr = Drawable.createFromStream(is, "pic_alipay.png");
				OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The image is disabled first, so the platform stops sending its touches here and
			// ALIPAY is reported only once. PersonalRegisterCallback and RegisteredLoginRunnable
			// enable it again.
			OtherPayLostPersonalMessage.getAlipayImage(this.message).setEnabled(false);
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/pic_alipay.png");
				dr = Drawable.createFromStream(is, "pic_alipay.png");
				OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.ALIPAY);
			this.message.dismiss();
			break;
		default:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/pic_alipay.png");
				dr = Drawable.createFromStream(is, "pic_alipay_press.png");
				OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Each branch leaves at most one stream in is, so closing it here covers every case. is
		// stays null when the open call threw.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Consuming the event keeps the view's own touch handling from running.
		return true;
	}
}
