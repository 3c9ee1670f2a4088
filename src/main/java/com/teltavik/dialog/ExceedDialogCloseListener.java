/*
 * Swaps the close button's background between pressed and normal images as touch events arrive. On
 * release it disables the button, reports result code 4 to the ExceedDialog's listener and
 * dismisses the dialog. An image that fails to load is printed, and the button keeps its previous
 * background.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import java.io.IOException;

class ExceedDialogCloseListener
  implements View.OnTouchListener
{
  final ExceedDialog dialog;
  final Button button;

  ExceedDialogCloseListener(ExceedDialog dialog, Button button)
  {
    this.dialog = dialog;
    this.button = button;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // ACTION_DOWN (0) and ACTION_MOVE (2) both show the pressed image, so it stays while the
    // finger moves.
    case 0:
    case 2:
      try {
		this.button.setBackgroundDrawable(loadAsset("unicom_base/close_press.png", "close_press.png"));
	} catch (Exception e) {
		e.printStackTrace();
	}
      break;
    case 1:
      try {
		this.button.setBackgroundDrawable(loadAsset("unicom_base/close.png", "close.png"));
	} catch (Exception e) {
		e.printStackTrace();
	}
      // A disabled view stops passing touches to this listener, so the close is reported once.
      this.button.setEnabled(false);
      ExceedDialog.getListener(this.dialog).result(4);
      this.dialog.dismiss();
      break;
    case 4:
    default:
      try {
		this.button.setBackgroundDrawable(loadAsset("unicom_base/close.png", "close.png"));
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    // Returning false leaves the event unconsumed, so the button's own touch handling still runs
    // afterwards.
    return false;
  }

  private Drawable loadAsset(String path, String name) throws IOException
  {
    return SdkViews.asset(ExceedDialog.getContext(this.dialog), path, name);
  }
}
