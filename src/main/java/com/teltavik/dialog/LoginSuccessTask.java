/*
 * Runs after a successful login. It closes the SDK progress dialog, shows a success toast, and
 * stores the user type and the host's login response on the UniPay singleton. It then rebuilds the
 * host's layout for that account, using the host's app name, provider, item, amount and service
 * phone.
 */
package com.teltavik.dialog;

import android.widget.Toast;

import com.teltavik.unipay_sdk.UniPay;

class LoginSuccessTask implements Runnable {
	final LoginRequestListener holder;
    final int userType;
    final String account;
     
	 LoginSuccessTask(LoginRequestListener receiver,int userType,String account) {
			holder= receiver;
			this.userType=userType;
			this.account=account;
	}
	
	 @Override
	 public void run() {
		UniPay.getInstance().DismissProgressDialog();		
	    Toast.makeText(OtherPayLostPersonalMessage.getContext(holder.message) ,"登录成功！", Toast.LENGTH_SHORT).show();
     	UniPay.getInstance().usertype=userType;
		//登录成功后保存全局登陆响应信息
		UniPay.getInstance().setLoginRsp(OtherPayLostPersonalMessage.getLoginRsp(holder.message));
     	// The layout takes the userType and account captured when this task was built, not the
     	// values just stored on UniPay.
     	OtherPayLostPersonalMessage.initLayoutWith(holder.message,userType,account, OtherPayLostPersonalMessage.getAppName(holder.message), OtherPayLostPersonalMessage.getProvider(holder.message), OtherPayLostPersonalMessage.getPurchaseItem(holder.message),
				 OtherPayLostPersonalMessage.getAmount(holder.message), OtherPayLostPersonalMessage.getServiceTelephone(holder.message));
	}
	
 

}
