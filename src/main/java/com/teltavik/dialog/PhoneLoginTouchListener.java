/*
 * Handles the login dialog's confirm button, showing the pressed nine-patch while it is held or
 * moved and the normal one otherwise. On release it checks the phone and password fields and shows
 * a toast for the first problem found. If there is none, it passes the phone and the
 * PhoneInfoTools.Md5 result of the password to the dialog's listener and closes the dialog.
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

class PhoneLoginTouchListener implements View.OnTouchListener{
    final LoadDialog loadDialog;

	PhoneLoginTouchListener(LoadDialog loadDialog, Button Sure, EditText phone, EditText password) {
        this.loadDialog = loadDialog;
        this.Sure = Sure;
        this.phone = phone;
        this.password = password;
    }

    final Button Sure;
    final EditText phone;
    final EditText password;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_MOVE:
	            try {
	                Sure.setBackgroundDrawable(
	                        SdkViews.asset(LoadDialog.getContext(loadDialog), "unicom_extend/bt_sure_press.9.png", "bt_sure_press.9.png"));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;

	        case MotionEvent.ACTION_CANCEL:
	            try {
	                Sure.setBackgroundDrawable(
	                        SdkViews.asset(LoadDialog.getContext(loadDialog), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            try {
	                Sure.setBackgroundDrawable(
	                        SdkViews.asset(LoadDialog.getContext(loadDialog), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            // Checks run in order and stop at the first failure: phone not blank, phone
	            // exactly 11 characters after trimming, password not blank, then password length
	            // from 6 to 18 inclusive.
	            if(!phone.getText().toString().trim().equals("")){
	            	if(phone.getText().toString().trim().length() == 11){
	            		if(!password.getText().toString().trim().equals("")){
	            			// Length is counted after trimming, so " abc12 " counts as 5
	            			// characters and gets the length toast, while a 6-character password
	            			// goes on to the listener.
	            			if(password.getText().toString().trim().length() < 6||password.getText().toString().trim().length() > 18){
	            				Toast.makeText(LoadDialog.getContext(loadDialog), "密码位数不对", 1000).show();
	            			}else{
	            				// Operation code 1 is sent with the trimmed phone and the Md5
	            				// result of the trimmed password. The dialog is dismissed only on
	            				// this path; every toast path leaves it open for another try.
	            				LoadDialog.getListener(loadDialog).opearation(1,phone.getText().toString().trim(), PhoneInfoTools.Md5(password.getText().toString().trim()));
	            				loadDialog.dismiss();
	            			}
	            		}else{
	            			Toast.makeText(LoadDialog.getContext(loadDialog), "请输入密码", 1000).show();
	            		}
	            	}else{
	            		Toast.makeText(LoadDialog.getContext(loadDialog), "手机号位数不对", 1000).show();
	            	}
	            } else {
	            	Toast.makeText(LoadDialog.getContext(loadDialog), "请输入手机号", 1000).show();
	            }
	            break;
	        case MotionEvent.ACTION_OUTSIDE:	//当用户的手势超出了一个View的边界判断
	            try {
	                Sure.setBackgroundDrawable(
	                        SdkViews.asset(LoadDialog.getContext(loadDialog), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	        default:
	            try {
	                Sure.setBackgroundDrawable(
	                        SdkViews.asset(LoadDialog.getContext(loadDialog), "unicom_extend/bt_sure_normal.9.png", "bt_sure_normal.9.png"));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	    }
		// Returning false lets the button's own onTouchEvent also receive each event, so its
		// pressed state and any click listener still run after this listener.
		return false;
	}
}
