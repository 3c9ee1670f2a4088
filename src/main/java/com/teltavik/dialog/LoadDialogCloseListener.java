/*
 * Swaps the close button's image on press and release. On release it disables the button, calls
 * the LoadDialog listener's opearation with code 2 and two empty strings, and dismisses the
 * dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class LoadDialogCloseListener
  implements View.OnTouchListener
{
  final LoadDialog dialog;
  final Button button;

  LoadDialogCloseListener(LoadDialog dialog, Button button)
  {
    this.dialog = dialog;
    this.button = button;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // ACTION_DOWN (0) and ACTION_MOVE (2) show the pressed image; ACTION_UP (1) closes.
    case 0:
    case 2:
      try {
		this.button.setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_base/close_press.png", "close_press.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
      break;
    case 1:
      try {
		this.button.setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}    

      // Disabling before the callback stops further touches from reaching this listener, so code 2
      // is sent once.
      this.button.setEnabled(false);
      LoadDialog.getListener(this.dialog).opearation(2, "", "");
      this.dialog.dismiss();
      break;
    // ACTION_OUTSIDE, ACTION_CANCEL and any other action only restore the normal image.
    case 4:
    default:
      try {
    	this.button.setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    // False lets the button's own touch handling run after this listener.
    return false;
  }
}
