/*
 * Drives press-and-hold voice recording on the panel. Pressing creates a VoiceRecorder and shows a
 * centred popup. Moving updates the hint to say whether releasing will send or cancel. Releasing
 * stops the recording, then cancels it, rejects it as too short, or submits it. A y below 0 means
 * the finger has slid above the view's top edge, which is the cancel gesture. Every event is
 * consumed so the view keeps getting move and up events.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

final class RecordTouchListener implements View.OnTouchListener {
    private ChatInputPanel panel;

    RecordTouchListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no SD card there is only a toast and no recorder, so the later up or move
                // events just clear any popup.
                if (!MeshowUtils.isSdCardMounted()) {

                    MeshowUtils.showToast(panel.room, R.string.kk_no_sdcard);
                } else {
                    // The input handler is reset and any earlier recorder released before deciding
                    // whether to start a new one.
                    panel.inputHandler.onReset();
                    panel.releaseRecorder();
                    if (panel.recorder == null) {
                        // Any existing popup is dismissed first, so at most one recorder popup is
                        // on screen.
                        if (panel.emoPopup != null) {
                            panel.emoPopup.dismiss();
                            panel.emoPopup = null;
                        }
                        panel.recorder = new VoiceRecorder(panel.room);
                        LayoutInflater inflater = (LayoutInflater) panel.room
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View container = inflater.inflate(
                                R.layout.kk_recorder_popwindow, null);
                        panel.emoPopup = new PopupWindow(container,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        panel.emoPopup.showAtLocation(panel.rootView,
                                Gravity.CENTER, 0, 0);

                        panel.recorder.startWithPopup(panel.emoPopup,
                                panel.inputHandler);
                    }
                    panel.recordText.setText(R.string.kk_room_record_send);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release always restores the press-to-record label, whichever branch follows.
                panel.recordText.setText(R.string.kk_room_record_press);
                if (panel.recorder == null) {
                    if (panel.emoPopup != null) {
                        panel.emoPopup.dismiss();
                        panel.emoPopup = null;
                    }
                } else {
                    // Recording is stopped before the duration is read, so the length covers the
                    // whole press.
                    panel.recorder.stopRecord();
                    long duration = panel.recorder.getDuration();
                    // Example: releasing 40 px above the top edge gives y = -40, so the clip is
                    // cancelled and its file deleted.
                    if (event.getY() < 0) {
                        panel.recorder.showCancelHint();
                        panel.recordText.setText(R.string.kk_room_record_press);
                        panel.recorder.cancelRecord();
                        panel.recorder.deleteFile();
                    } else {
                        // Example: a 600 ms press shows the too-short hint and deletes the file.
                        // The break leaves the switch before reset(), so this path does not reset
                        // the recorder.
                        if (duration < 1000) {
                            panel.recorder.showTooShortHint();
                            panel.recorder.deleteFile();
                            break;

                        }
                        // Only a recording not already cancelled is submitted, and cancelRecord
                        // runs just before submitRecord.
                        if (!panel.recorder.isCancelled()) {
                            panel.recorder.cancelRecord();
                            panel.recorder.submitRecord();
                        }
                    }
                    panel.recorder.reset();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With no recorder, or one already cancelled, moves only clear the popup.
                if (panel.recorder == null || panel.recorder.isCancelled()) {
                    if (panel.emoPopup != null) {
                        panel.emoPopup.dismiss();
                        panel.emoPopup = null;
                    }
                } else if (event.getY() < 0) {
                    panel.recorder.showCancelHint();
                    panel.recordText.setText(R.string.kk_room_record_cancel);

                } else {
                    panel.recorder.showRecordingHint();
                    panel.recordText.setText(R.string.kk_room_record_send);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
