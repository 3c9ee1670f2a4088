package com.teltavik.dialog;

class PersonalRegisterCallback implements PersonalMessage.PersonalRegisterLister {
	final OtherPayLostPersonalMessage message;

	PersonalRegisterCallback(OtherPayLostPersonalMessage message) {
		this.message = message;
	}

	@Override
	public void operation(int opCommand, String verifyCode,
			String phoneNumber, String pwd) {
		if (opCommand == 1) {
			// 返回信息的验证码与手机号
			OtherPayLostPersonalMessage.setVerifyCode(this.message, verifyCode);
			OtherPayLostPersonalMessage.setPhoneNumber(this.message, phoneNumber);
			// 调用注册请求的form
			OtherPayLostPersonalMessage.doRegister(this.message, verifyCode, phoneNumber, pwd);
		} else if (opCommand == 2) {
			OtherPayLostPersonalMessage.getCompleteInfoBtn(this.message).setEnabled(true);
			OtherPayLostPersonalMessage.getAlipayImage(this.message).setEnabled(true);
			OtherPayLostPersonalMessage.getCardImage(this.message).setEnabled(true);

		} else if (opCommand == 3) {
			new LoadDialog(OtherPayLostPersonalMessage.getContext(this.message),
					new LoadDialogOperationHandler(this.message), verifyCode)
					.show();
		}
	}
}
