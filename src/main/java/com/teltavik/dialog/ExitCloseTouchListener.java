/*
 * Handles the close button of CuccExitPortraitDialog: it shows the down image while pressed and
 * the normal image on release. On release it also calls the listener's onCancleExit, if there is a
 * listener, and dismisses the dialog. Load errors from SdkViews.asset only print a stack trace.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ExitCloseTouchListener
  implements View.OnTouchListener
{
  final CuccExitPortraitDialog dialog;
  final Button button;

  ExitCloseTouchListener(CuccExitPortraitDialog dialog, Button button)
  {
    this.dialog = dialog;
    this.button = button;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(this.dialog), "unicom_base/exit_close_down.png", "exit_close_down.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(this.dialog), "unicom_base/exit_close.png", "exit_close.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.button.setClickable(false);
      // The listener may be null; in that case the dialog is just dismissed.
      if (CuccExitPortraitDialog.getListener(this.dialog) != null) {
        CuccExitPortraitDialog.getListener(this.dialog).onCancleExit();
      }
      this.dialog.dismiss();
      break;
    // ACTION_MOVE (2) also lands here, so the normal image returns as soon as the finger moves.
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(this.dialog), "unicom_base/exit_close.png", "exit_close.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Returning false lets the button's own touch handling run after this listener for each event.
    return false;
  }
}
