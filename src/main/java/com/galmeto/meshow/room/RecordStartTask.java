/*
 * Runnable that sets up and starts a voice recording while holding VoiceRecorder's lock, so it
 * cannot overlap other code that synchronizes on that lock. It creates a MediaRecorder with the
 * microphone as source and AMR narrowband as output format and encoder. The output goes to a file
 * in the audio cache directory named by the current milliseconds. After the recording starts, it
 * stores the start time and posts message 3 through VoiceRecorder.sendToHandler.
 */
package com.galmeto.meshow.room;

import android.media.MediaRecorder;

import com.galmeto.meshow.AppConfig;

import java.io.File;

final class RecordStartTask implements Runnable {
    private VoiceRecorder recorder;

    RecordStartTask(VoiceRecorder voiceRecorder) {
        this.recorder = voiceRecorder;
    }

    @Override
    public final void run() {
        long l = System.currentTimeMillis();
        synchronized (this.recorder.lock) {
            this.recorder.recorder = new MediaRecorder();
            this.recorder.recorder.setAudioSource(1);
            this.recorder.recorder.setOutputFormat(3);
            this.recorder.recorder.setAudioEncoder(1);
            try {
                File file = new File(AppConfig.audioCacheDir);
                String s2 = this.recorder.TAG;
                new StringBuilder("recordeDir->").append(file.getAbsolutePath()).toString();
                // mkdirs keeps an existing directory and creates any missing parents.
                file.mkdirs();

                // For example, cache directory /a and time 1000 give /a/1000.amr.
                this.recorder.filePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr";
                this.recorder.recorder.setOutputFile(this.recorder.filePath);
                s2 = this.recorder.TAG;
                new StringBuilder("start to record:prepare id=").append(Thread.currentThread().getName()).toString();
                // prepare must come after source, format, encoder and output file are set, and
                // before start.
                this.recorder.recorder.prepare();
                s2 = this.recorder.TAG;
                new StringBuilder("start to record:start id=").append(Thread.currentThread().getName()).toString();
                this.recorder.recorder.start();
                s2 = this.recorder.TAG;
                new StringBuilder("start to record:after start id=").append(Thread.currentThread().getName()).toString();
                // startTime is written only after start returns, so a failed start leaves it
                // unchanged.
                this.recorder.startTime = System.currentTimeMillis();
                s2 = this.recorder.TAG;
                new StringBuilder("init the recorder need->").append((System.currentTimeMillis() - l)).toString();
                VoiceRecorder.sendToHandler(this.recorder, 3);
            } catch (Exception e) {
                String s = this.recorder.TAG;
                new StringBuilder("start to record:").append(e.toString()).toString();
            }
            return;
        }
    }
}
