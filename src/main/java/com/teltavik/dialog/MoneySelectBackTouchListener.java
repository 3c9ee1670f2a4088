/*
 * Back-button touch handler for the ShenzhouFuMoneySeletedDialog. Press and move show the pressed
 * image. Release restores the normal image, disables the button, reports SeletedMoney(2, "") to
 * the dialog's listener and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class MoneySelectBackTouchListener implements View.OnTouchListener
{
  final ShenzhouFuMoneySeletedDialog dialog;
  final Button button;
  MoneySelectBackTouchListener(ShenzhouFuMoneySeletedDialog dialog, Button button) {
    this.dialog = dialog;
	this.button = button;
  }
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
    case 2:
    	try {
    		this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/back_press.png", "back_press.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
      break;
    case 1:
      try {
    	  this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/back.png", "back.png"));
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
      // Once disabled, the view passes no more touches here, so the back result is sent only once.
      this.button.setEnabled(false);
      ShenzhouFuMoneySeletedDialog.getListener(this.dialog).SeletedMoney(2, "");
      this.dialog.dismiss();
      break;
    case 4:
    // Cancel, outside and other actions just put the normal image back without closing.
    default:
      try {
    	  this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(dialog), "unicom_extend/back.png", "back.png"));
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
    }
    // Returning true consumes every event, so the button's own onTouchEvent (pressed state, click)
    // never runs; all feedback comes from the image swaps above.
    return true;
  }
}
