/*
 * Receives PersonalMessage results on behalf of an OtherPayLostPersonalMessage and branches on the
 * command code. Code 1 stores the phone number and password and starts registration. Code 2
 * re-enables the info button and both images. Code 3 opens a LoadDialog given the phone number.
 * Any other code is ignored.
 */
package com.teltavik.dialog;

class PersonalRegisterCallback implements PersonalMessage.PersonalRegisterLister {
	final OtherPayLostPersonalMessage message;

	PersonalRegisterCallback(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public void operation(int opCommand, String phoneNumber,
			String password, String verifyCode) {
		// When the call comes from PersonalSureTouchListener, the password has already passed
		// through PhoneInfoTools.Md5, so the stored value is that digest rather than the typed
		// text.
		if (opCommand == 1) {
			// 返回信息的手机号与密码
			OtherPayLostPersonalMessage.setPhoneNumber(this.message, phoneNumber);
			OtherPayLostPersonalMessage.setPassword(this.message, password);
			// 调用注册请求的form
			OtherPayLostPersonalMessage.doRegister(this.message, phoneNumber, password, verifyCode);
		} else if (opCommand == 2) {
			OtherPayLostPersonalMessage.getCompleteInfoBtn(this.message).setEnabled(true);
			OtherPayLostPersonalMessage.getAlipayImage(this.message).setEnabled(true);
			OtherPayLostPersonalMessage.getCardImage(this.message).setEnabled(true);

		} else if (opCommand == 3) {
			new LoadDialog(OtherPayLostPersonalMessage.getContext(this.message),
					new LoadDialogOperationHandler(this.message), phoneNumber)
					.show();
		}
	}
}
