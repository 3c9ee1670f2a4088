/*
 * Empties the chat box through the watcher's panel. The emptied text triggers InputTextWatcher
 * again, which turns this button back into the record button.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class ClearInputClickListener implements View.OnClickListener {
    private InputTextWatcher watcher;

    ClearInputClickListener(InputTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onClick(View v) {
        watcher.panel.chatEdit.setText("");
    }
}
