/*
 * One callback, onModeChanged, which is handed an AudioMsg argument.
 */
package com.galmeto.meshow.room.mode;

public interface ModeListener {
    void onModeChanged(AudioMsg audioModeMessage);

}
