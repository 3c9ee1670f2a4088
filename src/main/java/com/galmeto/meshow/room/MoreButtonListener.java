/*
 * Toggles the more panel from its button, first closing the emoticon panel and the keyboard.
 * Clicks are ignored while the chat bar animates.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class MoreButtonListener implements View.OnClickListener {
    private ChatInputPanel chatPanel;

    MoreButtonListener(ChatInputPanel chatInputPanel) {
        this.chatPanel = chatInputPanel;
    }

    @Override
    public final void onClick(View view) {
        if (!this.chatPanel.room.isChatBarAnimating()) {
            this.chatPanel.hideEmoPanel();
            this.chatPanel.hideKeyboard();
            if (this.chatPanel.moreView.isShown()) {
                this.chatPanel.hideMorePanel();
            } else {
                this.chatPanel.moreView.setVisibility(View.VISIBLE);
            }
        }
    }
}
