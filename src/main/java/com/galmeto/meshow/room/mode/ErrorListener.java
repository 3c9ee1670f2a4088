/*
 * Handles MediaPlayer errors. Under the controller's lock it sets state to ERROR and sends
 * onFailed with the current URL to each registered callback.
 */
package com.galmeto.meshow.room.mode;

import android.media.MediaPlayer;

import java.util.Iterator;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    private MediaPlayerController controller;

    ErrorListener(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        synchronized (this.controller.lock) {
            this.controller.state = PlaybackState.ERROR;
            Iterator it = this.controller.listeners.iterator();
            while (it.hasNext()) {
                ((PlayerCallback) it.next()).onFailed(this.controller.playUrl);
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls the
        // OnCompletionListener, and that listener is what clears playUrl.
        return false;
    }
}
