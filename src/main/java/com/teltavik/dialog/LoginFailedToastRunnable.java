/*
 * Shows a login-failed toast in the personal-message dialog's context, then re-enables that
 * dialog's login button so another attempt can be made.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class LoginFailedToastRunnable implements Runnable {
    final LoginRequestListener owner;

    LoginFailedToastRunnable(LoginRequestListener listener) {
        this.owner = listener;
    }

    public void run() {
        Toast.makeText(OtherPayLostPersonalMessage.getContext(this.owner.message), "登录失败!", 1000).show();
        OtherPayLostPersonalMessage.getLoginButton(this.owner.message).setEnabled(true);
    }
}
