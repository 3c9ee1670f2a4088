/*
 * Counts down after a verification code is requested, keeping the request button disabled and
 * showing the seconds left. When it finishes it clears the text and re-enables both the button and
 * the phone field.
 */
package com.teltavik.dialog;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * 获取验证码后的倒计时，结束后可再次获取
 */
class VerifyCodeCountDownTimer extends CountDownTimer {

	final PersonalMessage message;
	final TextView text;
	final Button button;

	VerifyCodeCountDownTimer(PersonalMessage message, long millisInFuture, long countDownInterval, TextView text, Button button) {
		super(millisInFuture, countDownInterval);
		this.message = message;
		this.text = text;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Whole seconds are truncated, e.g. 59500 ms shows 59.
		text.setText(millisUntilFinished / 1000 + "秒后可重新获取验证码");
	}

	@Override
	public void onFinish() {
		text.setText("");
		button.setEnabled(true);
		PersonalMessage.getPhoneEdit(message).setEnabled(true);
	}
}
