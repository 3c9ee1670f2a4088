/*
 * Runs when the MediaPlayer finishes preparing. Under the controller's lock it sets state to
 * PLAYING, tells every callback onStarted with the current URL, then starts playback, so callbacks
 * hear about the start before audio begins.
 */
package com.galmeto.meshow.room.mode;

import android.media.MediaPlayer;

import java.util.Iterator;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private MediaPlayerController controller;

    PreparedListener(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        synchronized (this.controller.lock) {
            try {
                this.controller.state = PlaybackState.PLAYING;
                Iterator it = this.controller.listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerCallback) it.next()).onStarted(this.controller.playUrl);
                }
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                this.controller.state = PlaybackState.ERROR;
                Iterator it2 = this.controller.listeners.iterator();
                while (it2.hasNext()) {
                    ((PlayerCallback) it2.next()).onFailed(this.controller.playUrl);
                }
                this.controller.playUrl = null;
            }
        }
    }
}
