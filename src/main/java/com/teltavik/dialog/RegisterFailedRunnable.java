/*
 * Shows a "注册失败！" (registration failed) toast and re-enables the complete-info button and the
 * Alipay and card images of the host listener's OtherPayLostPersonalMessage. It touches views, so
 * it must run on the UI thread.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class RegisterFailedRunnable
  implements Runnable
{
  final RegisterResponseListener host;

  RegisterFailedRunnable(RegisterResponseListener host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    Toast.makeText(OtherPayLostPersonalMessage.getContext(this.host.message), "注册失败！", 1000).show();
    OtherPayLostPersonalMessage.getCompleteInfoBtn(this.host.message).setEnabled(true);
    OtherPayLostPersonalMessage.getAlipayImage(this.host.message).setEnabled(true);
    OtherPayLostPersonalMessage.getCardImage(this.host.message).setEnabled(true);
  }
}
