/*
 * Handles touches on the login button of OtherPayLostPersonalMessage, taking the pressed and
 * normal backgrounds from the message's context assets. Release opens a LoadDialog whose results
 * go to a LoadDialogOperationHandler for the same message. CANCEL and OUTSIDE restore the normal
 * image without opening anything.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

class InfoButtonTouchListener implements View.OnTouchListener {
	final OtherPayLostPersonalMessage message;

	InfoButtonTouchListener(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		switch (event.getAction()) {
		// The button is disabled before the LoadDialog appears, so further touches cannot open a
		// second one. Nothing in this listener enables it again.
		case MotionEvent.ACTION_UP:
			try {
				OtherPayLostPersonalMessage.getLoginButton(this.message).setEnabled(false);
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_info.png");
				OtherPayLostPersonalMessage.getLoginButton(this.message).setBackgroundDrawable(
						Drawable.createFromStream(is, "bt_info.png"));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This sits outside the try block, so the LoadDialog opens even if loading the
			// background failed.
			new LoadDialog(OtherPayLostPersonalMessage.getContext(this.message),
					new LoadDialogOperationHandler(this.message)).show();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_info_press.png");
				OtherPayLostPersonalMessage.getLoginButton(this.message).setBackgroundDrawable(
						Drawable.createFromStream(is, "bt_info_press.png"));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_info.png");
				OtherPayLostPersonalMessage.getLoginButton(this.message).setBackgroundDrawable(
						Drawable.createFromStream(is, "bt_info.png"));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				am = OtherPayLostPersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_info.png");
				OtherPayLostPersonalMessage.getLoginButton(this.message).setBackgroundDrawable(
						Drawable.createFromStream(is, "bt_info.png"));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming the event makes release the only way the LoadDialog opens.
		return true;
	}
}
