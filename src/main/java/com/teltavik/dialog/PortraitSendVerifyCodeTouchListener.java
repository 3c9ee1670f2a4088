/*
 * Handles touches on the portrait info dialog's send-verification-code button. Down and move show
 * the pressed image, and other actions show the normal one. On release it checks the phone field.
 * If the number is valid it starts a 60-second countdown, disables sending, stores the trimmed
 * number on the host and sends a GET to the verification-code URL with the host's headers. A
 * MessageDialog built on the host receives the reply.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavik.tools.MultimodeConfig;

import java.io.IOException;

class PortraitSendVerifyCodeTouchListener implements View.OnTouchListener {
	  final TextView countdownView;
	  final PersonalMessage host;
	  final Button sendButton;
		  
      PortraitSendVerifyCodeTouchListener(PersonalMessage message, Button button, TextView countDownText) {
			host=message;
			sendButton=button;
			countdownView=countDownText;
      }
			
	@Override
	public boolean onTouch(View v, MotionEvent event)  {
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN :
				try {
					sendButton.setBackgroundDrawable(
			            SdkViews.asset(PersonalMessage.getContext(host), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP :
				try {
					sendButton.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(host), "unicom_extend/bt_info.png", "bt_info.9.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The empty check reads the raw text, while the length check trims it first.
				// Eleven digits with surrounding spaces pass; ten digits, or only spaces, show the
				// error toast and send nothing.
				if(PersonalMessage.getPhoneEdit(host).getText().toString().equals("")||
	  		      PersonalMessage.getPhoneEdit(host).getText().toString().trim().length()!=11){
					 Toast.makeText( PersonalMessage.getContext(host),"手机号码不正确!", 1000).show();
				}
				else{
						// The timer runs 60 * 1000 = 60000 ms and ticks every 1000 ms, updating
						// countdownView and sendButton. It is stored on the host before
						// startCountDown uses it.
						PersonalMessage.setCountDownTimer(host,new VerifyCodeCountDownTimer(host,60*1000, 1000, countdownView, sendButton));
						PersonalMessage.startCountDown(host,sendButton);	
						// The button returned by the host is disabled, so another request can't be
						// started from it during the countdown.
						PersonalMessage.getSendButton(host).setEnabled(false);
							
						// The trimmed number is stored before the request goes out.
						PersonalMessage.setPhoneNumber(host,PersonalMessage.getPhoneEdit(host).getText().toString().trim());
						PersonalMessage.getHttpClient(host).requestWithHead(
								MultimodeConfig.VERCODE_URL, "GET", 
								PersonalMessage.getRequestHeaders(host), new MessageDialog(host));
				}
				break;
			case MotionEvent.ACTION_OUTSIDE :
				try {
					sendButton.setBackgroundDrawable(
			            SdkViews.asset(PersonalMessage.getContext(host), "unicom_extend/bt_info.png", "bt_info.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_MOVE :
				try {
					sendButton.setBackgroundDrawable(
			            SdkViews.asset(PersonalMessage.getContext(host), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default :
				try {
					sendButton.setBackgroundDrawable(
			            SdkViews.asset(PersonalMessage.getContext(host), "unicom_extend/bt_info.png", "bt_info.9.png"));
					 
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			  // Consumes every event, so this listener alone handles the button's gesture.
			  return true;
		}

}
