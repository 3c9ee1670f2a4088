/*
 * Portrait touch handler for the SMS image, which it fetches from OtherPayLostPersonalMessage on
 * each event. The pressed picture shows through ACTION_DOWN and ACTION_MOVE. Release disables the
 * image, restores pic_phone.png and reports OtherPayLostPersonalMessage.UPOMP through
 * OtherPaySelect. Pictures come from SdkViews.asset, and load failures are only printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * Drives the SMS image of OtherPayLostPersonalMessage. On release it reports code 6, the same code
 * OtherPayLandscapeSmsTouchListener sends, and dismisses the dialog.
 */
class OtherPayPortraitSmsTouchListener
  implements View.OnTouchListener
{
  final OtherPayLostPersonalMessage message;

  OtherPayPortraitSmsTouchListener(OtherPayLostPersonalMessage message)
  {
    this.message = message;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // ACTION_MOVE (2) shares the pressed branch, so sliding within the image keeps it highlighted.
    case 0:
    case 2:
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
      // The image is disabled before anything else on release, so the framework stops delivering
      // its touches here and the report happens once.
      OtherPayLostPersonalMessage.getSmsImage(this.message).setEnabled(false);
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // The listener is not null-checked, so it must be set before the image can be released.
      OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.UPOMP);
      this.message.dismiss();
      break;
    case 4:
      try
      {
        OtherPayLostPersonalMessage.getSmsImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    // ACTION_CANCEL (3) and other unlisted actions restore the normal picture without reporting.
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
