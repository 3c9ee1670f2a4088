/*
 * Touch handler for the portrait exchange-code cancel button. Pressing swaps in the clicked image
 * from assets. Releasing restores the normal image, reports OneSure(2, 0) to the dialog's listener
 * and dismisses the dialog. Assets are read through the dialog's context on every event.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

/**
 * 竖屏兑换码输入的取消按钮点击事件
 */
class PExchangeCodeCancelTouchListener implements View.OnTouchListener {
	final PExchangeCodeDialog dialog;
	final Button button;

	PExchangeCodeCancelTouchListener(PExchangeCodeDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		// Returning false below leaves each event unconsumed, so the button's own touch and click
		// handling still run after this switch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				am = PExchangeCodeDialog.getContext(this.dialog).getAssets();
				is = am.open("unicom_base/exchanageCode_click.png");
				dr = BitmapDrawable.createFromStream(is,
						"exchanageCode_click.png");
				is.close();
				button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Clickability is turned off before the callback and dismiss. A failed image load is
			// only printed, so it never stops them.
			button.setClickable(false);
			try {
				am = PExchangeCodeDialog.getContext(this.dialog).getAssets();
				is = am.open("unicom_base/exchanageCode.png");
				dr = BitmapDrawable
						.createFromStream(is, "exchanageCode.png");
				is.close();
				button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PExchangeCodeDialog.getListener(this.dialog).OneSure(2, 0);
			this.dialog.dismiss();
		default:
			try {
				am = PExchangeCodeDialog.getContext(this.dialog).getAssets();
				is = am.open("unicom_base/exchanageCode.png");
				dr = BitmapDrawable
						.createFromStream(is, "exchanageCode.png");
				is.close();
				button.setBackgroundDrawable(dr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}
}
