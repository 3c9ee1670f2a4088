/*
 * Touch handler for the SMS image of OtherPayLostPersonalMessage, which it fetches through
 * getSmsImage each time instead of storing a view. On release it disables that image, resets its
 * picture, reports OtherPayLostPersonalMessage.UPOMP to the dialog's listener and dismisses the
 * dialog. Other actions only switch pictures loaded through SdkViews.asset, and load failures are
 * just printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * Same release behaviour as OtherPayPortraitSmsTouchListener, which also sends code 6. Only
 * ACTION_DOWN shows the pressed image here.
 */
class OtherPayLandscapeSmsTouchListener
  implements View.OnTouchListener
{
  final OtherPayLostPersonalMessage message;

  OtherPayLandscapeSmsTouchListener(OtherPayLostPersonalMessage message)
  {
    this.message = message;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // A move after the press falls to default, so the picture reverts to normal while the finger
    // is still down.
    case 0:
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      // Disabling the image before the callback stops further touches from reaching this listener,
      // so UPOMP is reported once.
      OtherPayLostPersonalMessage.getSmsImage(this.message).setEnabled(false);
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // The listener is used without a null check, so it must be set by the time the image can be
      // released.
      OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.UPOMP);
      this.message.dismiss();
      break;
    // ACTION_OUTSIDE (4) restores the normal picture just as default does; this branch differs
    // only in catching any Exception.
    case 4:
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    default:
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Every event is consumed, so the image's own click handling is not run.
    return true;
  }
}
