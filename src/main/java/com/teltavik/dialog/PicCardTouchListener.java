/*
 * Handles touches on the host dialog's card-payment image. While the finger is down or moving it
 * shows a pressed asset image, otherwise the normal one. On release it disables the image, reports
 * the SHENZHOU choice to the host's listener and dismisses the host; all images load through
 * SdkViews with the host's context.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class PicCardTouchListener implements View.OnTouchListener {
    final OtherPayLostPersonalMessage host;

	PicCardTouchListener(OtherPayLostPersonalMessage message) {
		
		host=message;
	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			
			switch(event.getAction()){
			// DOWN falls through to MOVE, so both show the pressed image.
			case MotionEvent.ACTION_DOWN :
			case MotionEvent.ACTION_MOVE :
				Log.v("xyf","action down");
				try {
					OtherPayLostPersonalMessage.getCardImage(host).setBackgroundDrawable(
			            SdkViews.asset(OtherPayLostPersonalMessage.getContext(host), "unicom_extend/pic_card_press.png", "pic_card_press.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP :
				// Disabling first stops later touches from reaching this listener until something
				// enables the image again, so the choice is reported once.
				OtherPayLostPersonalMessage.getCardImage(host).setEnabled(false);
				try {
					OtherPayLostPersonalMessage.getCardImage(host).setBackgroundDrawable(
				            SdkViews.asset(OtherPayLostPersonalMessage.getContext(host), "unicom_extend/pic_card.png", "pic_card.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				OtherPayLostPersonalMessage.getListener(host).OtherPaySelect(OtherPayLostPersonalMessage.SHENZHOU);
				host.dismiss();
				break;
			case MotionEvent.ACTION_OUTSIDE :
				try {
					OtherPayLostPersonalMessage.getCardImage(host).setBackgroundDrawable(
				            SdkViews.asset(OtherPayLostPersonalMessage.getContext(host), "unicom_extend/pic_card.png", "pic_card.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			default :
				try {
					OtherPayLostPersonalMessage.getCardImage(host).setBackgroundDrawable(
				            SdkViews.asset(OtherPayLostPersonalMessage.getContext(host), "unicom_extend/pic_card.png", "pic_card.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			// Consumes every event, so the view's default click handling never runs.
			return true;
		}

}
