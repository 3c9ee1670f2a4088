/*
 * Runs after a failed registration. It shows a failure toast on the host's context and re-enables
 * the host's complete-info button and the Alipay and card images, so the user can try again or
 * pick another payment.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class RegisterFailedTask implements Runnable {
     final RegisterResponseListener holder;
    
     RegisterFailedTask(RegisterResponseListener receiver) {
			holder= receiver;
		}
	 @Override
	 public void run() {
		   Toast.makeText( OtherPayLostPersonalMessage.getContext(holder.message) ,"注册失败！", 1000).show();
			   OtherPayLostPersonalMessage.getCompleteInfoBtn(holder.message).setEnabled(true);
			   OtherPayLostPersonalMessage.getAlipayImage(holder.message).setEnabled(true);
			   OtherPayLostPersonalMessage.getCardImage(holder.message).setEnabled(true);
		}	 

}
