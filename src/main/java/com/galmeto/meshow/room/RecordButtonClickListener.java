/*
 * Installed by InputTextWatcher while the box is empty. A click starts speech input on the
 * watcher's panel.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class RecordButtonClickListener implements View.OnClickListener {
    private InputTextWatcher watcher;

    RecordButtonClickListener(InputTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onClick(View v) {
        ChatInputPanel.startSpeechInput(watcher.panel);
    }
}
