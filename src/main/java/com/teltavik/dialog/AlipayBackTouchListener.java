/*
 * Gives the back button of AlipayWebViewDialog a pressed look while a finger is down or moving on
 * it. On release it reports AlipayWebViewDialog.BACK to the dialog's listener and closes the
 * dialog. Images come from SdkViews.asset with the dialog's host context, and a failed load only
 * prints a stack trace.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class AlipayBackTouchListener
  implements View.OnTouchListener
{
  final AlipayWebViewDialog dialog;
  final Button button;

  AlipayBackTouchListener(AlipayWebViewDialog dialog, Button button)
  {
    this.dialog = dialog;
    this.button = button;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE, so the pressed image stays while the finger
    // slides.
    case 0:
    case 2:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(this.dialog), "unicom_extend/back_press.png", "back_press.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Disabling the button means the framework stops calling this listener, so later events of
      // the gesture can't report BACK a second time.
      this.button.setEnabled(false);
      AlipayWebViewDialog.getListener(this.dialog).opearation(AlipayWebViewDialog.BACK);
      this.dialog.dismiss();
      break;
    // ACTION_OUTSIDE (4), ACTION_CANCEL (3) and any other action only restore the normal image,
    // with no callback.
    case 4:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(AlipayWebViewDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Every event is consumed, so the button's own click handling never runs and the whole back
    // action happens here.
    return true;
  }
}
