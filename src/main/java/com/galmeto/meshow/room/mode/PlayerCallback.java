/*
 * Notifications MediaPlayerController and its player listeners send, each carrying the affected
 * URL.
 */
package com.galmeto.meshow.room.mode;

public interface PlayerCallback {
    void onCompleted(String str);

    void onFailed(String str);

    void onPreparing(String str);

    void onStarted(String str);
}
