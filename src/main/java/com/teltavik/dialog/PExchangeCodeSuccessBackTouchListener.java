/*
 * Touch handler for the back button of PExchangeCodeSuccess that shows the click image while
 * pressed. On release it restores the normal image, makes the button unclickable, passes 6 to the
 * dialog's callback through OneSure and dismisses the dialog. Images are loaded by the private
 * loadAsset helper.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import java.io.IOException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PExchangeCodeSuccessBackTouchListener
  implements View.OnTouchListener
{
  final PExchangeCodeSuccess success;
  final Button button;

  PExchangeCodeSuccessBackTouchListener(PExchangeCodeSuccess success, Button button)
  {
    this.success = success;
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
        this.button.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode_click.png", "exchanageCode_click.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    case 1:
      try
      {
        this.button.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode.png", "exchanageCode.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Clearing the clickable flag does not stop this listener from getting touches; it only
      // changes the button's own state before the dialog closes.
      this.button.setClickable(false);
      PExchangeCodeSuccess.getCallback(this.success).OneSure(6);
      this.success.dismiss();
      break;
    // ACTION_MOVE (2) also falls here, so the click image disappears once the finger moves.
    default:
      try
      {
        this.button.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode.png", "exchanageCode.png"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    }
    return true;
  }

  /**
   * Wraps SdkViews.asset with the success dialog's context; each caller in onTouch catches the
   * IOException it may throw.
   */
  private Drawable loadAsset(String path, String name) throws IOException
  {
    return SdkViews.asset(PExchangeCodeSuccess.getContext(this.success), path, name);
  }
}
