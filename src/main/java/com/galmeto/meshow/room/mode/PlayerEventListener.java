/*
 * Two callbacks: a reset notice and a state change carrying a ChatMessage.
 */
package com.galmeto.meshow.room.mode;

public interface PlayerEventListener {
    void onReset();

    void onStateChanged(ChatMessage chatMessage);
}
