// Stand-in for the iflytek speech SDK's recognizer dialog (no recognizer here): it "hears" the text a test put in heard, answers it to the listener and closes.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	/** what the next recognition hears; null hears nothing and ends with an error */
	public static String heard;

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			if (heard != null) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				RecognizerResult r = new RecognizerResult();
				r.text = heard;
				results.add(r);
				listener.onResults(results, true);
				listener.onEnd(null);
			} else {
				listener.onEnd(new SpeechError());
			}
		}
		dismiss();
	}
}
