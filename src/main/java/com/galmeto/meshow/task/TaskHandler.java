/*
 * Switches the task screen between its loading, list and error states, keyed by msg.what; for
 * states 1 and 3, arg1 carries the string resource to show.
 */
package com.galmeto.meshow.task;

import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import com.galmeto.meshow.R;

final class TaskHandler extends Handler {
	
	final TaskActivity activity;

	TaskHandler(TaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1: // show loading
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.loadingProgress.setVisibility(View.VISIBLE);
			activity.loadingInfo.setVisibility(View.VISIBLE);
			activity.loadingInfo.setText(msg.arg1);
			break;
		case 2: // render complete
			// State 2 leaves loadingProgress as it is, since the whole loading view is hidden.
			activity.loadingView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			break;
		case 3: // show error with retry link
			activity.listView.setVisibility(View.GONE);
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.loadingProgress.setVisibility(View.GONE);
			activity.loadingInfo.setVisibility(View.VISIBLE);
			String suffixStr = activity.getString(R.string.kk_please_retry);
			SpannableString content = new SpannableString(activity.getString(msg.arg1) + ","
					+ suffixStr);
			int length = content.length();
			Log.d(TaskActivity.TAG, "length=" + length);
			// Only the last three characters of message, comma and suffix become the retry link;
			// LinkMovementMethod is what lets the span receive taps.
			content.setSpan(new RetrySpan(this), content.length() - 3, content.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			activity.loadingInfo.setText(content);
			activity.loadingInfo.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		default:
			Log.d(TaskActivity.TAG, "undefine msg type->" + msg.what);
			break;
		}
	}
}
