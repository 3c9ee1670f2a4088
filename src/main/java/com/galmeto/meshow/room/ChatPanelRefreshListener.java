/*
 * Sends every click to ChatInputPanel.takePhoto for the panel given at construction. The clicked
 * view is ignored.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class ChatPanelRefreshListener implements View.OnClickListener {
    private ChatInputPanel panel;

    ChatPanelRefreshListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        ChatInputPanel.takePhoto(panel);
    }
}
