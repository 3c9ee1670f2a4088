/*
 * Shows a short "登录失败!" (login failed) toast and re-enables the login button of the host's
 * OtherPayLostPersonalMessage. It touches views, so it must run on the UI thread.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class LoginFailedRunnable
  implements Runnable
{
  final LoginRequestListener host;

  LoginFailedRunnable(LoginRequestListener host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    Toast.makeText(OtherPayLostPersonalMessage.getContext(this.host.message), "登录失败!", Toast.LENGTH_SHORT).show();
    OtherPayLostPersonalMessage.getLoginButton(this.host.message).setEnabled(true);
  }
}
