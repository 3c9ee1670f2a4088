/*
 * Handles the end of playback for the controller's MediaPlayer. Under the controller's lock it
 * sets state to COMPLETE and reports the finished URL to every registered callback. It then clears
 * playUrl so that play() will accept the same URL again.
 */
package com.galmeto.meshow.room.mode;

import android.media.MediaPlayer;

import java.util.Iterator;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private MediaPlayerController controller;

    CompletionListener(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (this.controller.lock) {
            this.controller.state = PlaybackState.COMPLETE;
            Iterator it = this.controller.listeners.iterator();
            while (it.hasNext()) {
                ((PlayerCallback) it.next()).onCompleted(this.controller.playUrl);
            }
            // playUrl is cleared only after the loop, so each callback still receives the URL that
            // just finished.
            this.controller.playUrl = null;
        }
    }
}
