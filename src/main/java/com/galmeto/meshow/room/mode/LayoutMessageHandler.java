/*
 * Applies room-mode changes to a RoomVideoChatLayout on this Handler's looper thread. A message
 * with what = 1 carries the new mode in arg1; any other message is ignored.
 */
package com.galmeto.meshow.room.mode;

import android.os.Handler;
import android.os.Message;

final class LayoutMessageHandler extends Handler {
    private RoomVideoChatLayout layout;

    LayoutMessageHandler(RoomVideoChatLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.layout.setRoomMode(msg.arg1);
                break;
            default:
                break;
        }
    }
}
