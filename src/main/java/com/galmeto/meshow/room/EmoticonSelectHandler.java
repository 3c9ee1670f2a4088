/*
 * Inserts a chosen emoticon into the chat box at the cursor. The text is split at the selection
 * start and the emoticon code is placed between the two halves. The whole text is then rebuilt as
 * a spannable by the panel's EmoticonParser, and the cursor is placed right after the inserted
 * code.
 */
package com.galmeto.meshow.room;

final class EmoticonSelectHandler implements EmoSelectListener {
    private ChatInputPanel chatPanel;

    EmoticonSelectHandler(ChatInputPanel chatInputPanel) {
        this.chatPanel = chatInputPanel;
    }

    @Override
    public final void onEmoSelected(String emoticonName) {
        String txt = this.chatPanel.chatEdit.getText().toString();
        // The selection start is the split point, so any selected text is kept rather than
        // replaced.
        int cursorPos = this.chatPanel.chatEdit.getSelectionStart();
        new StringBuilder("start-").append(cursorPos).toString();
        String beforeEmo = txt.substring(0, cursorPos);
        String afterEmo = txt.substring(cursorPos, txt.length());

        new StringBuilder("StrBefore->").append(beforeEmo).toString();
        new StringBuilder("StrAfter->").append(afterEmo).toString();
        // Turns "name.gif" into the "[x_name]" code used in chat text
        String emoCode;
        if (emoticonName == null) {
            emoCode = null;
        } else {
            emoCode = "[x_" + emoticonName.replace(".gif", "") + "]";
        }
        new StringBuilder("emoTxt=").append(emoCode).toString();
        // The edit box height is passed to the parser together with the combined text.
        this.chatPanel.chatEdit.setText(this.chatPanel.emoticonHelper.buildEditSpannable(this.chatPanel.chatEdit.getHeight(), beforeEmo + emoCode + afterEmo));
        // The cursor lands after the prefix plus the code; for example, cursor 3 followed by
        // [x_smile] gives position 12.
        this.chatPanel.chatEdit.setSelection((beforeEmo + emoCode).length());
    }
}
