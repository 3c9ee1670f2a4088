/*
 * Back-button handler for OtherPayLostPersonalMessage that shows the pressed image during
 * ACTION_DOWN and ACTION_MOVE. On ACTION_UP it restores the normal image, disables the button,
 * reports OtherPayLostPersonalMessage.BACK through OtherPaySelect and dismisses the dialog. Image
 * loads go through SdkViews.asset, and failures are only printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class OtherPayLandscapeBackTouchListener
  implements View.OnTouchListener
{
  final OtherPayLostPersonalMessage message;
  final Button button;

  OtherPayLandscapeBackTouchListener(OtherPayLostPersonalMessage message, Button button)
  {
    this.message = message;
    this.button = button;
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
        this.button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/back_press.png", "back_press.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/back.png", "back.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // The button is disabled before the callback so the framework stops routing touches to this
      // listener and BACK is reported once.
      this.button.setEnabled(false);
      // The listener is used without a null check, so it has to be set before the button can be
      // released.
      OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.BACK);
      this.message.dismiss();
      break;
    // ACTION_OUTSIDE (4), ACTION_CANCEL and any other action reset the image with no callback.
    case 4:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/back.png", "back.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/back.png", "back.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Every event is consumed, so the button's own click handling never runs.
    return true;
  }
}
