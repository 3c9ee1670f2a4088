/*
 * Toggles the emoticon panel from its button. It hides the keyboard first and closes the more
 * panel, so the two panels are never open together. Clicks while the chat bar animates are
 * ignored.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class EmotionButtonListener implements View.OnClickListener {
    private ChatInputPanel chatPanel;

    EmotionButtonListener(ChatInputPanel chatInputPanel) {
        this.chatPanel = chatInputPanel;
    }

    @Override
    public final void onClick(View view) {
        if (!this.chatPanel.room.isChatBarAnimating()) {
            this.chatPanel.hideKeyboard();
            if (this.chatPanel.emoView.isShown()) {
                this.chatPanel.emoView.hide();
            } else {
                this.chatPanel.emoView.show();
            }
            if (this.chatPanel.moreView.isShown()) {
                this.chatPanel.moreView.setVisibility(View.GONE);
            }
        }
    }
}
