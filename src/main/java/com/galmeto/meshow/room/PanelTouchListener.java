/*
 * Handles touches on the chat input area and acts only on ACTION_DOWN. While the chat bar
 * animates, the touch is swallowed. On the first chat of the session, the civilization dialog is
 * shown instead. Otherwise any open emoticon or "more" panel is closed and the touch continues.
 */
package com.galmeto.meshow.room;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.meshow.UserSession;

final class PanelTouchListener implements View.OnTouchListener {
    private ChatInputPanel panel;

    PanelTouchListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (panel.room.isChatBarAnimating()) {
                    return true;// 动画执行时不响应任何动作
                }
                // The flag is cleared before the dialog opens, so the dialog appears once and the
                // next press goes through normally.
                if (UserSession.getInstance().isChatFirst()) {
                    UserSession.getInstance().setChatFirst(false);
                    panel.showCivilizationDialog();
                    return true;
                }
                if (panel.emoView.isShown()) {
                    panel.emoView.hide();
                }
                if (panel.moreView.isShown()) {
                    panel.moreView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Returning false lets the touched view still process the event as usual.
        return false;
    }
}
