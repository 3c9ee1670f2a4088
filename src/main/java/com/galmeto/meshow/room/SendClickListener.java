/*
 * Handles the send button, whose mode is kept as a string in its tag. In record mode, a click
 * switches the bar to hold-to-talk: it shows the text-toggle look and the record label, hides the
 * keyboard and disables the box. In text mode, a click re-enables the box and takes the typed
 * text. The text either goes to inputHandler as MsgTxtData or is sent over the room socket with a
 * tab switch by chat type. Then the keyboard and panels are hidden. Clicks are ignored while the
 * chat bar animates.
 */
package com.galmeto.meshow.room;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.mode.MsgTxtData;

final class SendClickListener implements View.OnClickListener {
    private ChatInputPanel panel;

    SendClickListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (!panel.room.isChatBarAnimating()) {
            if (panel.emoView.isShown()) {
                panel.emoView.hide();

            }
            if (panel.moreView.isShown()) {
                panel.moreView.setVisibility(View.GONE);

            }
            // The tag is compared with a localized resource string. Both strings come from the
            // same resources, so they match within one locale.
            if (panel.sendButton.getTag().equals(
                    panel.room.getString(R.string.kk_room_send_record))) {
                panel.sendButton.setText("");
                panel.sendButton.setTag(panel.room
                        .getString(R.string.kk_room_send_text));
                panel.sendButton
                        .setBackgroundResource(R.drawable.kk_room_text_btn);
                panel.recordText.setVisibility(View.VISIBLE);
                panel.hideKeyboard();
                panel.chatEdit.setEnabled(false);

                if (panel.speechDialog != null)
                    panel.speechDialog.dismiss();

            } else {
                // The box is re-enabled and the record button reset before the empty check, so
                // this happens even when nothing is sent.
                panel.chatEdit.setEnabled(true);
                panel.resetRecordButton();
                String info = panel.chatEdit.getText().toString();
                if (info == null || info.equals(""))
                    return;// 为空
                // Clearing the box triggers InputTextWatcher, which brings back the record look
                // for the next message.
                panel.chatEdit.setText("");
                int chatType = panel.room.getChatType();
                // When isRecordAllowed holds for this chat type, the text is not sent over the
                // socket here. It goes to inputHandler, and the member's name is added only if
                // isMemberNamed accepts it.
                if (ChatInputPanel.isRecordAllowed(panel, chatType)) {
                    MsgTxtData data = new MsgTxtData();
                    String name = panel.room.getChatMember().userName;
                    if (ChatInputPanel.isMemberNamed(panel, name)) {
                        data.setName(name);
                    }
                    data.setText(info);
                    panel.inputHandler.onStateChanged(data);
                } else {
                    String message = ApiRequests.getChatMessage(chatType,
                            panel.room.getChatMember().userId, info);
                    panel.room.getSocketManager().sendMessage(message);
                    // Chat types 0 and 1 switch to tab 0, type 2 switches to tab 1, and any other
                    // type keeps the current tab.
                    switch (chatType) {
                        case 0:
                        case 1:
                            panel.room.switchTab(0);
                            break;
                        case 2:
                            panel.room.switchTab(1);
                            break;
                        default:
                            break;
                    }
                }
                panel.hideKeyboard();
                panel.hideEmoPanel();
                panel.hideMorePanel();
            }
        }
    }
}
