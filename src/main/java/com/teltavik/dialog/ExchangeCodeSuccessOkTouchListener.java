/*
 * Drives the exchange-result confirm button. Pressing shows the clicked image, and releasing
 * restores the normal image, reports 1 to the dialog's callback and closes the dialog. Any other
 * action, move included, shows the normal image.
 */
package com.teltavik.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class ExchangeCodeSuccessOkTouchListener implements View.OnTouchListener {
	final ExchangeCodeSuccess success;
	final Button button;

	ExchangeCodeSuccessOkTouchListener(ExchangeCodeSuccess success, Button button) {
		this.success = success;
		this.button = button;
	}

	private void setButtonBackground(String path, String name) throws IOException {
		this.button.setBackgroundDrawable(SdkViews.asset(this.success.myContext, path, name));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The default label comes first in the source, but the switch still dispatches by value: 0
		// is ACTION_DOWN and 1 is ACTION_UP.
		switch (event.getAction()) {
		default:
			try {
				setButtonBackground("unicom_base/exchanageCode.png", "exchanageCode.png");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed image load is only logged. The event is still consumed.
				return true;
			}
		case 0:
			try {
				setButtonBackground("unicom_base/exchanageCode_click.png", "exchanageCode_click.png");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		// An empty ACTION_UP case leaves the switch and reaches the release code below. Every
		// other action returns inside the switch.
		case 1:
		}
		try {
			setButtonBackground("unicom_base/exchanageCode.png", "exchanageCode.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.button.setClickable(false);
		// The callback runs before dismiss, so the listener acts while the dialog is still
		// showing.
		ExchangeCodeSuccess.getCallback(this.success).OneSure(1);
		this.success.dismiss();
		return true;
	}
}
