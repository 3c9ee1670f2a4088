/*
 * Drives the card-payment image of OtherPayLostPersonalMessage as a button. Down and move show the
 * pressed picture, while outside (4) and any other action show the normal one. A release breaks
 * out of the switch to the steps below, which report the SHENZHOU choice to the dialog's listener
 * and dismiss the dialog. Image load failures are printed and never stop this flow.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class OtherPayCardTouchListener implements View.OnTouchListener {
	final OtherPayLostPersonalMessage message;

	OtherPayCardTouchListener(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			try {
				OtherPayLostPersonalMessage.getCardImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_card.png", "pic_card.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			Log.v("xyf", "action down");
			try {
				OtherPayLostPersonalMessage.getCardImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_card_press.png", "pic_card_press.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			// Leaves the switch so the release steps after it run; every other case returns before
			// reaching them.
			break;
		case 4:
			try {
				OtherPayLostPersonalMessage.getCardImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_card.png", "pic_card.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		// Release ends in selecting the card payment
		OtherPayLostPersonalMessage.getCardImage(this.message).setEnabled(false);
		// The image is disabled before the listener is told, so no further touch reaches this
		// listener while the selection is handled.
		try {
			OtherPayLostPersonalMessage.getCardImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_card.png", "pic_card.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The listener hears the choice before dismiss, while the dialog is still showing.
		OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.SHENZHOU);
		this.message.dismiss();
		return true;
	}
}
