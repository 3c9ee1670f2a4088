/*
 * Touching the panel's root closes the more panel, or, if that was not open, the emoticon panel.
 * The touch is consumed only when something closed.
 */
package com.galmeto.meshow.room;

import android.view.MotionEvent;
import android.view.View;

final class ChatPanelTouchListener implements View.OnTouchListener {
    private ChatInputPanel chatPanel;

    ChatPanelTouchListener(ChatInputPanel chatInputPanel) {
        this.chatPanel = chatInputPanel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Short-circuit evaluation: when the more panel closes, the emoticon panel is left as it
        // is for this touch.
        return  this.chatPanel.hideMorePanel() || this.chatPanel.hideEmoPanel();
    }
}
