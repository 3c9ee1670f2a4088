/*
 * OK-button handler of the song confirmation dialog. It builds a song request from the chosen text
 * and sends it through the current chat room's message manager.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.dynamic.ApiRequests;

final class SongSendListener implements DialogInterface.OnClickListener {

    private String songText;

    SongSendListener(SongChoiceHandler parent, String songText) {
        this.songText =songText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no current room the request is dropped. The current activity must be a ChatRoom for
        // the cast to succeed.
        if (ChatRoom.currentActivity != null) {
            String message = ApiRequests.getSongMessage(songText);
            ((ChatRoom) ChatRoom.currentActivity).getMessageManager()
                    .sendMessage(message);
        }
    }
}
