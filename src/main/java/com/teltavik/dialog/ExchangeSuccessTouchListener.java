/*
 * Shows the clicked image on the success dialog's confirm button while it is held. On release it
 * restores the normal image, calls the dialog callback's OneSure with 2 and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ExchangeSuccessTouchListener implements View.OnTouchListener{
	ExchangeSuccessTouchListener(PExchangeCodeSuccess exchangeSuccess, Button btnConnectYes) {
        this.exchangeSuccess = exchangeSuccess;
        this.btnConnectYes = btnConnectYes;
    }

    final PExchangeCodeSuccess exchangeSuccess;

    final Button btnConnectYes;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeSuccess.getContext(exchangeSuccess), "unicom_base/exchanageCode_click.png", "exchanageCode_click.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Clickability is dropped before the callback, so when this listener returns false the
			// button's own onTouchEvent treats the release as non-clickable and performs no click.
			btnConnectYes.setClickable(false);
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeSuccess.getContext(exchangeSuccess), "unicom_base/exchanageCode.png", "exchanageCode.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			PExchangeCodeSuccess.getCallback(exchangeSuccess).OneSure(2);
			exchangeSuccess.dismiss();
			// falls through to reset the background again
		default:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeSuccess.getContext(exchangeSuccess), "unicom_base/exchanageCode.png", "exchanageCode.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning false passes each event on to the button's own onTouchEvent after this
		// listener has run.
		return false;
	}
}
