/*
 * Reworks the chat bar after every edit. While there is text, the record icon becomes a clear
 * button and the send button shows its send label. When the box is empty, the icon goes back to
 * record, and if canRecord is set the send button switches to its record look. The send button's
 * tag holds a mode string, and SendClickListener compares that tag to choose its action.
 */
package com.galmeto.meshow.room;

import android.text.Editable;
import android.text.TextWatcher;

import com.galmeto.meshow.R;

final class InputTextWatcher implements TextWatcher {
    final ChatInputPanel panel;

    InputTextWatcher(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text, even one character, switches to text mode. A new listener object is
        // created on each edit.
        if (s.length() > 0) {
            panel.recordCloseView
                    .setImageResource(R.drawable.kk_room_clear);
            panel.recordCloseView
                    .setOnClickListener(new ClearInputClickListener(this));
            panel.sendButton.setText(R.string.kk_send);
            panel.sendButton.setTag(panel.room
                    .getString(R.string.kk_room_send_text));
            panel.sendButton.setBackgroundResource(R.drawable.kk_send_btn);
        } else {
            panel.recordCloseView
                    .setImageResource(R.drawable.kk_room_record);
            panel.recordCloseView
                    .setOnClickListener(new RecordButtonClickListener(this));
            // Without canRecord, an empty box leaves the send button's text, tag and background as
            // they were.
            if (panel.canRecord) {
                panel.sendButton.setText("");
                panel.sendButton.setTag(panel.room
                        .getString(R.string.kk_room_send_record));
                panel.sendButton
                        .setBackgroundResource(R.drawable.kk_room_record_btn);
            }
        }
    }
}
