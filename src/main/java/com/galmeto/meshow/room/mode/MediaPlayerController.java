/*
 * Owns at most one MediaPlayer at a time, plays a URL on it and fans lifecycle events out to
 * registered PlayerCallbacks. play() tears down any previous player, announces preparing, builds a
 * new player wired to the prepared, completion and error listeners, and prepares it synchronously.
 * Those three listener classes read and update this object's package-private lock, state, playUrl
 * and listeners fields under the same lock. stop() ends playback and sends a completion notice;
 * release() ends it silently and drops every callback.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaPlayerController {
    static final String TAG = MediaPlayerController.class.getSimpleName();
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the URL currently loaded, or null when idle. play() compares against it to ignore a
     * repeat request for the same URL.
     */
    String playUrl;
    ArrayList<PlayerCallback> listeners = new ArrayList();
    /**
     * The three MediaPlayer listener classes also synchronize on this lock before touching state,
     * playUrl or listeners.
     */
    Object lock = new Object();
    PlaybackState state = PlaybackState.READY;
    private String source;
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

    MediaPlayerController(Context context) {
    }

    final String getSource() {
        return this.source;
    }

    final void setSource(String str) {
        this.source = str;
    }

    final String getPlayUrl() {
        return this.playUrl;
    }

    final PlaybackState getState() {
        PlaybackState playbackState;
        synchronized (this.lock) {
            playbackState = this.state;
        }
        return playbackState;
    }

    public final void addListener(PlayerCallback playerCallback) {
        synchronized (this.lock) {
            this.listeners.add(playerCallback);
        }
    }

    public final void removeListener(PlayerCallback playerCallback) {
        synchronized (this.lock) {
            if (playerCallback != null) {
                this.listeners.remove(playerCallback);
            }
        }
    }

    final void play(String str) {
        synchronized (this.lock) {
            // An empty URL, or the one already set, is ignored. playUrl is cleared on stop, on
            // completion and on a failed setup, so the same URL can be played again afterwards.
            if (!TextUtils.isEmpty(str) && !str.equals(this.playUrl)) {
                // stopPlayback(true) first sends onCompleted for any previous URL, so callbacks
                // see the old track end before the new one starts preparing.
                stopPlayback(true);
                this.state = PlaybackState.PREPARING;
                this.playUrl = str;
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerCallback) it.next()).onPreparing(this.playUrl);
                }
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
                this.mediaPlayer.setOnErrorListener(this.errorListener);
                try {
                    this.mediaPlayer.setDataSource(this.playUrl);
                    // prepare() blocks the calling thread while it holds the lock, until the
                    // source is ready or fails; for a network URL this includes connecting.
                    this.mediaPlayer.prepare();
                    Iterator it2 = this.listeners.iterator();
                    while (it2.hasNext()) {
                        ((PlayerCallback) it2.next()).onStarted(this.playUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.state = PlaybackState.ERROR;
                    Iterator it3 = this.listeners.iterator();
                    while (it3.hasNext()) {
                        ((PlayerCallback) it3.next()).onFailed(this.playUrl);
                    }
                    this.playUrl = null;
                }
            }
        }
    }

    public final void release() {
        synchronized (this.lock) {
            stopPlayback(false);
            this.listeners.clear();
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            stopPlayback(true);
        }
    }

    /**
     * The flag decides whether callbacks hear onCompleted for the current URL. Even with no
     * player, this still sets COMPLETE and clears playUrl.
     */
    private void stopPlayback(boolean z) {
        if (this.mediaPlayer != null) {
            try {
                // Listeners are detached before stopping so the old player cannot call back into
                // this controller during teardown.
                this.mediaPlayer.setOnPreparedListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                this.mediaPlayer.setOnErrorListener(null);
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.state = PlaybackState.COMPLETE;
        if (z && this.playUrl != null) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((PlayerCallback) it.next()).onCompleted(this.playUrl);
            }
        }
        this.playUrl = null;
    }
}
