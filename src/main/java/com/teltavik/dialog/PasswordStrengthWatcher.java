/*
 * Recolours a three-level strength indicator each time the password field changes.
 * afterTextChanged asks PersonalMessage.getPasswordStrength to score the trimmed text. It then
 * picks one of three indicator images, paints the matching label red and paints the other two
 * grey. The before and on change callbacks do nothing.
 */
package com.teltavik.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

class PasswordStrengthWatcher implements TextWatcher{
	PasswordStrengthWatcher(PersonalMessage messageDialog, EditText mPassword1, ImageView tvManage,
			TextView tvWeak, TextView tvMid, TextView tvStrength) {
        this.messageDialog = messageDialog;
        this.mPassword1 = mPassword1;
        this.tvManage = tvManage;
        this.tvWeak = tvWeak;
        this.tvMid = tvMid;
        this.tvStrength = tvStrength;
    }

    final PersonalMessage messageDialog;

    final EditText mPassword1;

    final ImageView tvManage;

    final TextView tvWeak;

    final TextView tvMid;

    final TextView tvStrength;

	@Override
	public void afterTextChanged(Editable s) {
		// The text is read from mPassword1, not from the Editable passed in, and leading and
		// trailing spaces are trimmed before scoring.
		String loginPassword = mPassword1.getText().toString().trim();
		int containType = PersonalMessage.getPasswordStrength(messageDialog, loginPassword);
		// Scores below 3 take the tvWeak branch and 5 or above the tvStrength branch; only 3 or 4
		// fall to the middle, so a score of 4 highlights tvMid.
		if (containType < 3) {
			try {
				tvManage.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(messageDialog), "unicom_extend/ruo.png", "ruo.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			tvWeak.setTextColor(Color.RED);
			// rgb(162, 162, 162) is the grey used for every inactive label in all three branches.
			tvMid.setTextColor(Color.rgb(162, 162, 162));
			tvStrength
					.setTextColor(Color.rgb(162, 162, 162));

		} else if (containType >= 5) {
			try {
				tvManage.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(messageDialog), "unicom_extend/qiang.png", "qiang.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			tvWeak.setTextColor(Color.rgb(162, 162, 162));
			tvMid.setTextColor(Color.rgb(162, 162, 162));
			tvStrength.setTextColor(Color.RED);

		} else {
			try {
				tvManage.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(messageDialog), "unicom_extend/zhong.png", "zhong.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			tvWeak.setTextColor(Color.rgb(162, 162, 162));
			tvMid.setTextColor(Color.RED);
			tvStrength
					.setTextColor(Color.rgb(162, 162, 162));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}
}
