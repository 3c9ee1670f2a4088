/*
 * States MediaPlayerController moves through: READY at first, then PREPARING, PLAYING, COMPLETE or
 * ERROR.
 */
package com.galmeto.meshow.room.mode;

public enum PlaybackState {
    READY(1),
    PREPARING(2),
    PLAYING(3),
    COMPLETE(4),
    ERROR(5);

    PlaybackState(int value) {
    }
}
