/*
 * Validates and submits a PersonalMessage registration form when its sure button is released. The
 * listener holds the button and the code, password and confirm fields, while the phone field and
 * the result listener are read through PersonalMessage accessors. Press and move show the pressed
 * image. Release restores the image and checks the fields, showing a toast for the first problem.
 * Only a fully valid form reaches the listener's operation call and closes the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltavik.tools.PhoneInfoTools;

import java.io.IOException;

class PersonalMessageSureTouchListener implements View.OnTouchListener {
	final PersonalMessage message;
	final Button sureButton;
	final EditText codeEdit;
	final EditText passwordEdit;
	final EditText confirmEdit;

	PersonalMessageSureTouchListener(PersonalMessage message, Button sureButton, EditText codeEdit, EditText passwordEdit, EditText confirmEdit) {
		this.message = message;
		this.sureButton = sureButton;
		this.codeEdit = codeEdit;
		this.passwordEdit = passwordEdit;
		this.confirmEdit = confirmEdit;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			try {
				this.sureButton.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 0:
		case 2:
			try {
				this.sureButton.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_sure_press.9.png", "bt_sure_press.9.png"));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		case 1:
			try {
				this.sureButton.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Checks run in this order: phone, code, password, confirm, then equality. Each value
			// is trimmed, so a field holding only spaces counts as empty.
			if (PersonalMessage.getPhoneEdit(this.message).getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "号码不能为空!", 1000).show();
			} else if (this.codeEdit.getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "验证码不能为空!", 1000).show();
			} else if (this.passwordEdit.getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "密码不能为空!", 1000).show();
			} else if (this.confirmEdit.getText().toString().trim().equals("")) {
				Toast.makeText(PersonalMessage.getContext(this.message), "密码不能为空!", 1000).show();
			} else if (!this.passwordEdit.getText().toString().trim().equals(this.confirmEdit.getText().toString().trim())) {
				Toast.makeText(PersonalMessage.getContext(this.message), "两次输入密码不同!", 1000).show();
				// On a mismatch both password fields are cleared so the user must retype them,
				// while the phone and code stay.
				this.passwordEdit.setText("");
				this.confirmEdit.setText("");
			} else {
				// Only the trimmed length is checked. "13800000000" has 11 characters and is
				// submitted, while a 10-character entry gets the digit-count toast and the dialog
				// stays open.
				if (PersonalMessage.getPhoneEdit(this.message).getText().toString().trim().length() == 11) {
					// Operation code 1 carries the phone, the password passed through
					// PhoneInfoTools.Md5, and the code; the dialog is dismissed right after.
					PersonalMessage.getListener(this.message).operation(1, PersonalMessage.getPhoneEdit(this.message).getText().toString().trim(), PhoneInfoTools.Md5(this.passwordEdit.getText().toString().trim()), this.codeEdit.getText().toString().trim());
					this.message.dismiss();
					return true;
				}
				Toast.makeText(PersonalMessage.getContext(this.message), "输入手机号码位数不正确!", 1000).show();
			}
			return true;
		case 4:
		}
		try {
			this.sureButton.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
