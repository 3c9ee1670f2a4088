/*
 * Touch handler for a ShenzhouFuMoneySeletedDialog button. It writes an amount into the given
 * EditText and swaps the button image between pressed and normal.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

class MoneySelectHundredTouchListener
  implements View.OnTouchListener
{
  final ShenzhouFuMoneySeletedDialog dialog;
  final EditText text;
  final Button button;

  MoneySelectHundredTouchListener(ShenzhouFuMoneySeletedDialog dialog, EditText text, Button button)
  {
    this.dialog = dialog;
    this.text = text;
    this.button = button;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // On ACTION_DOWN the field shows 30 at once; a completed tap then overwrites it with 100 on
    // ACTION_UP.
    case 0:
      this.text.setText("30");
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info_press.png", "bt_info.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      this.text.setText("100");
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    // ACTION_MOVE, ACTION_CANCEL and other actions only restore the image, so a cancelled press
    // leaves "30" in the field.
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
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
