/*
 * Shows the RoomEmoView on message 1 and sets it GONE on message 2, so visibility can be changed
 * by posting to this handler. Other codes are ignored.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class EmoHandler extends Handler {
    private RoomEmoView emoView;

    EmoHandler(RoomEmoView view) {
        emoView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                emoView.setVisibility(View.VISIBLE);
                break;
            case 2:
                emoView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
