/*
 * Applies rank-screen UI states that RoomRankList posts by number: 1 loading, 2 plain error, 3
 * request error with a tappable retry span, 4 showing the today list. For states 1 to 3, arg1
 * carries a string resource id. It is created in RoomRankList.onCreate, so it runs on that thread.
 */
package com.galmeto.meshow.main.rank;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.galmeto.meshow.R;

final class RankMessageHandler extends Handler {

	final RoomRankList activity;

	RankMessageHandler(RoomRankList activity) {
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		// loading
		case 1:
			activity.listView.setVisibility(View.GONE);
			activity.progressBar.setVisibility(View.VISIBLE);

			activity.errorInfo.setVisibility(View.VISIBLE);
			// The loading state keeps errorInfo visible, so the arg1 text shows alongside the
			// progress bar.
			activity.errorInfo.setText(msg.arg1);
			break;
		// error
		case 2:
			activity.progressBar.setVisibility(View.GONE);
			activity.listView.setVisibility(View.GONE);
			activity.errorInfo.setVisibility(View.VISIBLE);
			activity.errorInfo.setText(msg.arg1);
			break;
		// http error
		case 3:
			activity.listView.setVisibility(View.GONE);
			activity.progressBar.setVisibility(View.GONE);
			activity.errorInfo.setVisibility(View.VISIBLE);
			String msgNoStrErrorPre = activity
					.getString(R.string.kk_please_retry);
			// Builds text of the form "<error text>,<retry text>".
			SpannableString netFailStr = new SpannableString(
					activity.getString(msg.arg1) + ","
							+ msgNoStrErrorPre);

			RetryClickableSpan cc = new RetryClickableSpan(this);
			// Only the last three characters become the clickable span; e.g. a 20-character
			// message gets the span from index 17 to 20.
			netFailStr.setSpan(cc, netFailStr.length() - 3, netFailStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			activity.errorInfo.setText(netFailStr);
			// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
			activity.errorInfo
					.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		// show list of the current type
		case 4:
			// false keeps the current scroll position instead of jumping to the top.
			activity.showList(false);
			break;
		default:
			break;
		}
	}

}
