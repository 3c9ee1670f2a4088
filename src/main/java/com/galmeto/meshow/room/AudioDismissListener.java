/*
 * When the dialog is dismissed, this calls MPAudioTrack.disableAudio(false). The panel passed in
 * is not stored.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.room.videoplayer.MPAudioTrack;

final class AudioDismissListener implements DialogInterface.OnDismissListener {

    AudioDismissListener(ChatInputPanel panel) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MPAudioTrack.disableAudio(false);
    }
}
