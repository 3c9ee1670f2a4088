/*
 * Timer task that, on each run, sends message 7 to the recorder's handler, so the handling happens
 * on the handler's thread instead of the timer thread.
 */
package com.galmeto.meshow.room;

import android.os.Message;

import java.util.TimerTask;

final class RecordTimerTask extends TimerTask {
    private VoiceRecorder recorder;

    RecordTimerTask(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        Message msg = this.recorder.handler.obtainMessage(7);
        this.recorder.handler.sendMessage(msg);
    }
}
