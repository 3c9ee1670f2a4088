package com.teltavik.dialog;

import android.widget.Toast;

/**
 * Runnable that shows the login failure toast using the message dialog's context.
 */
class LoginFailToast implements Runnable {
	final LoginRequestListener owner;

	LoginFailToast(LoginRequestListener owner) {
		this.owner = owner;
	}

	public void run() {
		Toast.makeText(
				OtherPayLostPersonalMessage.getContext(this.owner.message),
				"登录失败!", 1000).show();
		// Re-enables the login button, as the other login failures do, so the user can retry.
		OtherPayLostPersonalMessage.getLoginButton(this.owner.message).setEnabled(true);
	}
}
