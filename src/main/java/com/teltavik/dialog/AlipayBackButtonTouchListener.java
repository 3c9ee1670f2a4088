/*
 * Swaps the back button's background between a pressed and a normal image as touch events arrive,
 * reading both from the host context's assets. On release it reports AlipayWebViewDialog.BACK to
 * the dialog's listener and dismisses the dialog. Each event reopens and decodes the asset rather
 * than reusing a drawable.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

class AlipayBackButtonTouchListener implements View.OnTouchListener {
	/**
	 * Supplies the host context for asset loading and the listener that receives the back result.
	 */
	final AlipayWebViewDialog dialog;
	final Button button;

	AlipayBackButtonTouchListener(AlipayWebViewDialog alipayWebViewDialog,
			Button back) {
		this.dialog = alipayWebViewDialog;
		this.button = back;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		// DOWN and MOVE show the pressed image, while OUTSIDE, UP and every other action restore
		// the normal one, so a drag keeps the pressed look until the finger lifts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			try {
				am = AlipayWebViewDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_extend/back.png");
				dr = Drawable.createFromStream(is, "back.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = AlipayWebViewDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_extend/back_press.png");
				dr = Drawable.createFromStream(is, "back_press.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				am = AlipayWebViewDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_extend/back.png");
				dr = Drawable.createFromStream(is, "back.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A disabled view no longer passes touches to its listener, so a later event cannot
			// report BACK a second time while the dialog is closing.
			this.button.setEnabled(false);
			AlipayWebViewDialog.getListener(this.dialog).opearation(AlipayWebViewDialog.BACK);
			this.dialog.dismiss();
			break;
		default:
			try {
				am = AlipayWebViewDialog.getHostContext(this.dialog).getAssets();
				is = am.open("unicom_extend/back.png");
				dr = Drawable.createFromStream(is, "back.png");
				is.close();
				this.button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming every event means the back action fires only from the UP branch above.
		return true;
	}
}
