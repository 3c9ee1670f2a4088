/*
 * Shows a toast saying that fetching the verification code failed, using the context of the owning
 * MessageDialog's PersonalMessage. It touches the UI, so it has to run on the main thread.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class VerifyCodeFailedRunnable implements Runnable {
	final MessageDialog owner;

	VerifyCodeFailedRunnable(MessageDialog messageDialog) {
		this.owner = messageDialog;
	}

	@Override
	public void run() {
		Toast.makeText(PersonalMessage.getContext(this.owner.personalMessage), "获取验证码失败!", 1000).show();
	}
}
