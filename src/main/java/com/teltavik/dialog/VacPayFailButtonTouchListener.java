/*
 * Back-button handler for VacPayFailDialog that shows vac_back_click.png while pressed. On release
 * it restores vac_back.png, clears the button's clickable flag, reports VacPayFailDialog.CANCEL
 * through the listener's VacFailOperation and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class VacPayFailButtonTouchListener
  implements View.OnTouchListener
{
  final VacPayFailDialog dialog;
  final Button button;

  VacPayFailButtonTouchListener(VacPayFailDialog dialog, Button button)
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
        this.button.setBackgroundDrawable(SdkViews.asset(VacPayFailDialog.getDialogContext(this.dialog), "unicom_base/vac_back_click.png", "vac_back_click.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(VacPayFailDialog.getDialogContext(this.dialog), "unicom_base/vac_back.png", "vac_back.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      this.button.setClickable(false);
      // The listener is used without a null check, so it must be set before the button can be
      // released.
      VacPayFailDialog.getListener(this.dialog).VacFailOperation(VacPayFailDialog.CANCEL);
      this.dialog.dismiss();
      break;
    // ACTION_MOVE (2), ACTION_CANCEL and other actions restore the normal image without reporting.
    default:
      try
      {
        this.button.setBackgroundDrawable(SdkViews.asset(VacPayFailDialog.getDialogContext(this.dialog), "unicom_base/vac_back.png", "vac_back.png"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      break;
    }
    // Returning false lets the button's own touch handling also run for each event.
    return false;
  }
}
