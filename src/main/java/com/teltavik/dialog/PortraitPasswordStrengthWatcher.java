/*
 * Rates the password in a field after each edit and shows the rating with an image and three
 * labels. PersonalMessage.getPasswordStrength returns a score. Below 3 counts as weak, 3 to 4 as
 * medium, and 5 or more as strong. After each change one of the weak, medium and strong labels is
 * red and the other two are grey (162, 162, 162). Only afterTextChanged does any work.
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

class PortraitPasswordStrengthWatcher implements TextWatcher {
    final ImageView image_password;
    final EditText et_password;
    final TextView tvWeak;
    final TextView tvMid;
    final TextView tvStrength;
    final PersonalMessage message;

    PortraitPasswordStrengthWatcher(PersonalMessage personalMessage, EditText editText, ImageView imageView, TextView weak, TextView mid, TextView strong) {
        this.message = personalMessage;
        this.et_password = editText;
        this.image_password = imageView;
        this.tvWeak = weak;
        this.tvMid = mid;
        this.tvStrength = strong;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the text from et_password rather than from the Editable s and trims it first, so
        // leading or trailing spaces do not change the score.
        int strength = PersonalMessage.getPasswordStrength(this.message, this.et_password.getText().toString().trim());
        // Example: a score of 4 fails this test and passes the next one (4 < 5), so it shows
        // zhong.png with the medium label red.
        if (strength < 3) {
            // If the image fails to load, the error is printed and the label colours below are
            // still updated.
            try {
                this.image_password.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/ruo.png", "ruo.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.tvWeak.setTextColor(Color.RED);
            this.tvMid.setTextColor(Color.rgb(162, 162, 162));
            this.tvStrength.setTextColor(Color.rgb(162, 162, 162));
        } else if (strength < 5) {
            try {
                this.image_password.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/zhong.png", "zhong.png"));
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            this.tvWeak.setTextColor(Color.rgb(162, 162, 162));
            this.tvMid.setTextColor(Color.RED);
            this.tvStrength.setTextColor(Color.rgb(162, 162, 162));
        } else {
            try {
                this.image_password.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/qiang.png", "qiang.png"));
            } catch (IOException e22) {
                e22.printStackTrace();
            }
            this.tvWeak.setTextColor(Color.rgb(162, 162, 162));
            this.tvMid.setTextColor(Color.rgb(162, 162, 162));
            this.tvStrength.setTextColor(Color.RED);
        }
    }
}
