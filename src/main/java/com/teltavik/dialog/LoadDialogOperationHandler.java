/*
 * Receives the result of the login dialog. Type 1 logs in on the host with the entered account and
 * password. Type 2 re-enables the host's login and complete-info buttons, and any other type does
 * nothing.
 */
package com.teltavik.dialog;

class LoadDialogOperationHandler implements LoadDialog.LoadDialogListener {
	final OtherPayLostPersonalMessage host;

	LoadDialogOperationHandler(OtherPayLostPersonalMessage message) {
		host=message;
	}

	@Override
	public void opearation(int type, String account, String password) {
		if(1==type)
		{
			 OtherPayLostPersonalMessage.doLogin(host,account, password);
		}
		else if(2==type)
		{
		OtherPayLostPersonalMessage.getLoginButton(host).setEnabled(true);
	    OtherPayLostPersonalMessage.getCompleteInfoButton(host).setEnabled(true);
	}
	}
	
	  
}
