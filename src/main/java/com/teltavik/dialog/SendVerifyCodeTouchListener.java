/*
 * Drives the send-verification-code button of PersonalMessage, showing the pressed image while a
 * finger is down or moving on it. On release it checks the phone field. For a valid number it
 * starts a countdown that updates the given TextView and button, locks the field, stores the
 * trimmed number and sends a GET to MultimodeConfig.VERCODE_URL with the dialog's request headers,
 * handing the response to a new MessageDialog. An invalid number only gets a toast.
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

class SendVerifyCodeTouchListener
  implements View.OnTouchListener
{
  final PersonalMessage message;
  final Button button;
  final TextView view;

  SendVerifyCodeTouchListener(PersonalMessage message, Button button, TextView view)
  {
    this.message = message;
    this.button = button;
    this.view = view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
    case 2:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.9.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // only an 11-digit phone number gets a verification code
      if ((!PersonalMessage.getPhoneEdit(this.message).getText().toString().equals("")) && (PersonalMessage.getPhoneEdit(this.message).getText().toString().trim().length() == 11))
      {
        // 60000 ms total with 1000 ms ticks gives a 60-second countdown in one-second steps. The
        // timer is created, stored and started here.
        PersonalMessage.setCountDownTimer(this.message, new VerifyCodeCountDownTimer(this.message, 60000L, 1000L, this.view, this.button));
        PersonalMessage.startCountDown(this.message, this.button);
        // Locking the field keeps the number being verified from changing while the countdown
        // runs.
        PersonalMessage.getPhoneEdit(this.message).setEnabled(false);
        // The stored value is trimmed: " 12345678901 " has a trimmed length of 11, passes the
        // check and is saved as "12345678901".
        PersonalMessage.setPhoneNumber(this.message, PersonalMessage.getPhoneEdit(this.message).getText().toString().trim());
        // PersonalMessage supplies both the HTTP client and the headers; a new MessageDialog
        // around this dialog is passed as the last argument of requestWithHead.
        PersonalMessage.getHttpClient(this.message).requestWithHead(MultimodeConfig.VERCODE_URL, "GET", PersonalMessage.getRequestHeaders(this.message), new MessageDialog(this.message));
        // This break skips the error toast; a number such as "12345" (trimmed length 5) falls
        // through to it.
        break;
      }
      // Shows "手机号码不正确!" (phone number incorrect); the button image has already been reset and no
      // timer is started.
      Toast.makeText(PersonalMessage.getContext(this.message), "手机号码不正确!", 1000).show();
      break;
    // ACTION_OUTSIDE (4) and other actions only restore the normal image.
    case 4:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_extend/bt_info.png", "bt_info.9.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Every event is consumed, so the button's own click handling does not run.
    return true;
  }
}
