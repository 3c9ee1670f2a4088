/*
 * Drives one voice take. startWithPopup keeps the popup and listener and runs RecordStartTask on a
 * new thread. Handler message 3 then switches the state to RECORDING and schedules a
 * RecordTimerTask every second after a one-second delay, while message 7 refreshes the seconds
 * label. stopRecord cancels that timer and stops and releases the MediaRecorder under lock,
 * stamping stopTime so getDuration can measure the take. The take is then either submitted to the
 * listener as an AudioMsg or cancelled, which also closes the popup, and reset clears the flag and
 * both times before the next take.
 */
package com.galmeto.meshow.room;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.mode.AudioMsg;
import com.galmeto.meshow.room.mode.PlayerEventListener;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.File;
import java.util.Timer;

/**
 * Records one voice message (AMR, started by RecordStartTask) while its popup shows the hint and
 * the seconds; a submitted take goes to the listener as an AudioMsg.
 */
final class VoiceRecorder {
	final String TAG = VoiceRecorder.class.getSimpleName();
	Object lock = new Object();
	MediaRecorder recorder;
	String filePath;
	long startTime;
	private long stopTime;
	private boolean cancelled;
	private RecordState state = RecordState.STOP;
	private ChatRoom room;
	private PopupWindow popup;
	private PlayerEventListener listener;
	private Timer timer;

	/**
	 * what 3: recording started, 7: a second passed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// If stopRecord has already nulled the recorder, no timer starts and the state is
				// left as it was.
				if (recorder == null)
					break;
				state = RecordState.RECORDING;
				timer = new Timer();
				timer.schedule(new RecordTimerTask(VoiceRecorder.this), 1000, 1000);
				showRecordingHint();
				break;
			case 7:
				// The label shows whole elapsed seconds, e.g. 2500 ms since startTime gives 2".
				if (popup != null && state == RecordState.RECORDING)
					((TextView) popup.getContentView().findViewById(R.id.record_time)).setText(
							(System.currentTimeMillis() - startTime) / 1000 + "\"");
				break;
			}
		}
	};

	static void sendToHandler(VoiceRecorder recorder, int what) {
		recorder.handler.sendEmptyMessage(what);
	}

	VoiceRecorder(ChatRoom room) {
		this.room = room;
	}

	final void startWithPopup(PopupWindow popup, PlayerEventListener listener) {
		this.popup = popup;
		this.listener = listener;
		new Thread(new RecordStartTask(this)).start();
	}

	final void stopRecord() {
		synchronized (lock) {
			// A second call is harmless: it finds recorder null and only cancels the timer again
			// and sets STOP.
			if (timer != null)
				timer.cancel();
			if (recorder != null) {
				stopTime = System.currentTimeMillis();
				try {
					// stop can throw when little or nothing was recorded; the exception is caught
					// so release and the null reset still run.
					recorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}
			state = RecordState.STOP;
		}
	}

	final long getDuration() {
		// Result is in milliseconds and meaningful once stopRecord has stamped stopTime, e.g.
		// start 1000 and stop 4500 give 3500.
		return startTime == 0 ? 0 : stopTime - startTime;
	}

	final void cancelRecord() {
		cancelled = true;
		stopRecord();
		if (popup != null)
			popup.dismiss();
	}

	final void deleteFile() {
		if (filePath != null)
			new File(filePath).delete();
	}

	final void submitRecord() {
		AudioMsg msg = new AudioMsg();
		msg.setLocalFilePath(filePath);
		// the message counts seconds
		msg.setDuration(getDuration() / 1000);
		if (listener != null)
			listener.onStateChanged(msg);
	}

	final void reset() {
		cancelled = false;
		startTime = 0;
		stopTime = 0;
	}

	final boolean isCancelled() {
		return cancelled;
	}

	final RecordState getState() {
		return state;
	}

	final void showCancelHint() {
		hint(R.string.kk_room_record_cancel_hint);
	}

	final void showTooShortHint() {
		// A take that is too short closes the popup and shows a toast instead of a hint.
		if (popup != null)
			popup.dismiss();
		MeshowUtils.showToast(room, R.string.kk_room_record_too_short);
	}

	final void showRecordingHint() {
		hint(R.string.kk_room_record_hint);
	}

	private void hint(int text) {
		if (popup != null && popup.isShowing())
			((TextView) popup.getContentView().findViewById(R.id.record_hint)).setText(text);
	}
}
