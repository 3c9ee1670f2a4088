/*
 * Drives the confirm button of the exchange-code dialog. The button shows its clicked image while
 * held. On release the entered code is either rejected as blank, or parsed as an int and handed to
 * the dialog's listener before the dialog closes.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class ExchangeCodeTouchListener implements View.OnTouchListener {
	ExchangeCodeTouchListener(PExchangeCodeDialog exchangeCode,
			Button btnConnectYes, EditText numberEditText) {
        this.exchangeCode = exchangeCode;
        this.btnConnectYes = btnConnectYes;
        this.numberEditText = numberEditText;
    }

    final PExchangeCodeDialog exchangeCode;

	final Button btnConnectYes;

	final EditText numberEditText;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeDialog.getContext(exchangeCode),
								"unicom_base/exchanageCode_click.png", "exchanageCode_click.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeDialog.getContext(exchangeCode),
								"unicom_base/exchanageCode.png", "exchanageCode.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeDialog.getContext(exchangeCode),
								"unicom_base/exchanageCode.png", "exchanageCode.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clickability is dropped while the input is checked and is restored only on the blank
			// path; on success the dialog is dismissed instead.
			btnConnectYes.setClickable(false);;
			// Blank or whitespace-only text re-enables the button and posts
			// ExchangeCodeEmptyRunnable on the UI thread through the dialog context, which must be
			// an Activity for the cast. It then returns false without reaching the default reset.
			if(numberEditText.getText().toString() == null||"".equals(numberEditText.getText().toString().trim())){
				btnConnectYes.setClickable(true);
				((Activity) PExchangeCodeDialog.getContext(exchangeCode)).runOnUiThread(new ExchangeCodeEmptyRunnable(ExchangeCodeTouchListener.this));
				return false;
			}else{
				// The trimmed text must parse as a decimal int: " 42 " reaches OneSure as 6 and
				// 42, while non-digits or an out-of-range number make Integer.parseInt throw
				// NumberFormatException.
				PExchangeCodeDialog.getListener(exchangeCode).OneSure(6,Integer.parseInt(numberEditText.getText().toString().trim()));
				exchangeCode.dismiss();
				break;
			}
		default:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(PExchangeCodeDialog.getContext(exchangeCode),
								"unicom_base/exchanageCode.png", "exchanageCode.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return true;
	}
}
