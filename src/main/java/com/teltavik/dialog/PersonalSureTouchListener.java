/*
 * Validates PersonalMessage's registration form when its confirm button is released. If every
 * check passes, it sends command 1 to the message's listener with the trimmed phone number, the
 * MD5 of the password and the verification code, then dismisses the form. DOWN and MOVE show the
 * pressed nine-patch background, and other actions restore the normal one. A failed check shows a
 * toast and leaves the form open.
 */
package com.teltavik.dialog;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltavik.tools.PhoneInfoTools;

import java.io.IOException;
import java.io.InputStream;

class PersonalSureTouchListener implements View.OnTouchListener {
	final PersonalMessage message;
	final Button sureButton;
	/**
	 * The code, password and confirmation fields are passed in, but the phone field belongs to
	 * PersonalMessage and is read through getPhoneEdit.
	 */
	final EditText codeText;
	final EditText passwordText;
	final EditText confirmText;

	PersonalSureTouchListener(PersonalMessage message, Button sure,
			EditText code, EditText password, EditText confirmPassword) {
		this.message = message;
		this.sureButton = sure;
		this.codeText = code;
		this.passwordText = password;
		this.confirmText = confirmPassword;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AssetManager am = null;
		InputStream is = null;
		Drawable dr = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				am = PersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_sure_press.9.png");
				dr = Drawable.createFromStream(is, "bt_sure_press.9.png");
				is.close();
				this.sureButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				am = PersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_sure_normal.9.png");
				dr = Drawable.createFromStream(is, "bt_sure_normal.9.png");
				is.close();
				this.sureButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Checks run in the order phone, code, password, confirmation, and only the first
			// empty field gets a toast. Text is trimmed, so input made only of spaces counts as
			// empty.
			if (PersonalMessage.getPhoneEdit(this.message).getText().toString().trim()
					.equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "号码不能为空!",
						1000).show();
			} else if (this.codeText.getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "验证码不能为空!",
						1000).show();
			} else if (this.passwordText.getText().toString().trim()
					.equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "密码不能为空!",
						1000).show();
			} else if (this.confirmText.getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "密码不能为空!",
						1000).show();
			} else {
				// Both passwords are compared after trimming, so "abc " and "abc" count as
				// matching.
				if (this.passwordText
						.getText()
						.toString()
						.trim()
						.equals(this.confirmText.getText().toString().trim())) {
					// Only the length is checked. A trimmed phone string of 11 characters passes,
					// while 10 or 12 characters get the wrong-length toast. Characters that are
					// not digits are not rejected here.
					if (PersonalMessage.getPhoneEdit(this.message).getText().toString().trim()
							.length() == 11) {
						// The password is sent as PhoneInfoTools.Md5 of its trimmed text, never as
						// the typed string.
						PersonalMessage.getListener(this.message).operation(
								1,
								PersonalMessage.getPhoneEdit(this.message).getText().toString()
										.trim(),
								PhoneInfoTools.Md5(this.passwordText.getText()
										.toString().trim()),
								this.codeText.getText().toString().trim());
						// The form closes only on this fully valid path.
						this.message.dismiss();

					} else {
						Toast.makeText(PersonalMessage.getContext(this.message), "输入手机号码位数不正确!",
								1000).show();
					}
				} else {
					Toast.makeText(PersonalMessage.getContext(this.message), "两次输入密码不同!",
							1000).show();
					// On a mismatch both password fields are cleared so the user must retype them,
					// while the phone number and code are kept.
					this.passwordText.setText("");
					this.confirmText.setText("");
				}
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				am = PersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_sure_normal.9.png");
				dr = Drawable.createFromStream(is, "bt_sure_normal.9.png");
				is.close();
				this.sureButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				am = PersonalMessage.getContext(this.message).getAssets();
				is = am.open("unicom_extend/bt_sure_normal.9.png");
				dr = Drawable.createFromStream(is, "bt_sure_normal.9.png");
				is.close();
				this.sureButton.setBackgroundDrawable(dr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming every event means validation runs only from the UP branch.
		return true;
	}
}
