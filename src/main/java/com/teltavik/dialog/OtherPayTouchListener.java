/*
 * Handles touches on the complete-info button of OtherPayLostPersonalMessage. Down and move swap
 * in the pressed image, and other actions just restore the normal one. Release disables the
 * button, restores its image and opens a PersonalMessage form whose PersonalRegisterCallback is
 * bound to the same dialog. Each case returns true, so the event is consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class OtherPayTouchListener implements View.OnTouchListener {
	final OtherPayLostPersonalMessage message;

	OtherPayTouchListener(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			try {
				OtherPayLostPersonalMessage.getCompleteInfoBtn(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			try {
				OtherPayLostPersonalMessage.getCompleteInfoBtn(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			// Disabled first so repeated releases cannot open several forms; RegisterFailRunnable
			// turns it back on after a failed registration.
			OtherPayLostPersonalMessage.getCompleteInfoBtn(this.message)
					.setEnabled(false);
			try {
				OtherPayLostPersonalMessage
						.getCompleteInfoBtn(this.message)
						.setBackgroundDrawable(
								SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			new PersonalMessage(
					OtherPayLostPersonalMessage.getContext(this.message),
					new PersonalRegisterCallback(this.message)).show();
			return true;
		// Outside (4) falls through to the restore below, the same as an unrecognised action.
		case 4:
		}
		try {
			OtherPayLostPersonalMessage
					.getCompleteInfoBtn(this.message)
					.setBackgroundDrawable(
							SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.png"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
