/*
 * Sends every click to ChatInputPanel.startSpeechInput for the panel given at construction. The
 * clicked view is ignored.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class ChatPanelClickListener implements View.OnClickListener {
    private ChatInputPanel panel;

    ChatPanelClickListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        ChatInputPanel.startSpeechInput(panel);
    }
}
