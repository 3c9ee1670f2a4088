/*
 * Two callbacks: onCheck tests an AudioMsg and returns a boolean; onCancel.
 */
package com.galmeto.meshow.room.mode;

public interface ModeAction {
    boolean onCheck(AudioMsg audioMessage);

    void onCancel();
}
