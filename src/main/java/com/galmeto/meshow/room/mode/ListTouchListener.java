/*
 * Closes the input method when the user drags upward on the chat list. It returns false, so the
 * list still scrolls normally.
 */
package com.galmeto.meshow.room.mode;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class ListTouchListener implements View.OnTouchListener {
  private MulChatView room;

  ListTouchListener(MulChatView room) {
    this.room = room;
  }

  private float touchStartY;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    Log.d(MulChatView.TAG, "onTouch " + event.getAction() + " , " + event.getY());
    switch (event.getAction()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // A value of 0 also means no start has been recorded yet, so a gesture that really starts
        // at Y 0 is re-anchored on its first move.
        touchStartY = 0;
        break;
      case MotionEvent.ACTION_DOWN:
        touchStartY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchStartY == 0) {// 尚未记录起点，先记录
          touchStartY = event.getY();
        } else if (event.getY() < touchStartY) {
          room.closeInputMethod();
        }
        break;
    }
    return false;
  }
}
