/*
 * Re-enables the info button and both images of the OtherPayLostPersonalMessage reached through
 * the outer RegisterResponseListener. It then shows a toast telling the user the number is already
 * registered and opens a LoadDialog for logging in. Because it touches views and shows a toast, it
 * has to run on the UI thread.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class RegisteredLoginRunnable implements Runnable {
	final RegisterResponseListener outer;

	RegisteredLoginRunnable(RegisterResponseListener registerResponseListener) {
		this.outer = registerResponseListener;
	}

	@Override
	public void run() {
		OtherPayLostPersonalMessage.getCompleteInfoBtn(this.outer.message).setEnabled((true));
		OtherPayLostPersonalMessage.getAlipayImage(this.outer.message).setEnabled(true);
		OtherPayLostPersonalMessage.getCardImage(this.outer.message).setEnabled(true);
		Toast.makeText(OtherPayLostPersonalMessage.getContext(this.outer.message), "您已注册，请直接登录！", 1000).show();

		new LoadDialog(OtherPayLostPersonalMessage.getContext(this.outer.message), new LoadDialogOperationHandler(this.outer.message)).show();
	}
}
