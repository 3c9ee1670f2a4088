/*
 * Drives the four states of the fans or follows screen by message code. Loading also sends the
 * page 1 request chosen by FansOrFollows.functionTag; the other states are load failure with a
 * clickable retry, list shown, and plain error text. Messages come from FansOrFollows.onCreate,
 * onNewIntent and onMessage. Every case reads the activity's views, so no message may arrive after
 * onDestroy has nulled them.
 */
package com.galmeto.meshow.main;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;

/**
 * 加载数据、重新加载和加载失败时的处理
 */
final class FansOrFollowsHandler extends Handler {
	static final int WHAT_LOAD_FAILED = 2;
	static final int WHAT_GET_LIST = 1;
	static final int WHAT_SHOW_LIST = 4;
	static final int WHAT_ERROR = 3;
	final FansOrFollows activity;

	FansOrFollowsHandler(FansOrFollows activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		
		switch (msg.what) {
		case WHAT_GET_LIST:
			this.activity.list.setVisibility(View.GONE);
			this.activity.progress.setVisibility(View.VISIBLE);
			this.activity.errorInfo.setVisibility(View.VISIBLE);
			this.activity.errorInfo.setText(R.string.kk_loading);
				
			if (FansOrFollows.functionTag == 10003004) {
				HttpService.getInstance().requestFriendState(FansOrFollows.userId, 1);
			} else if (FansOrFollows.functionTag == 10003003) {
				HttpService.getInstance().requestFriendFlag(FansOrFollows.userId, 1, false);
			}
			break;
		case WHAT_LOAD_FAILED:
			this.activity.list.setVisibility(View.GONE);
			this.activity.progress.setVisibility(View.GONE);
			this.activity.errorInfo.setVisibility(View.VISIBLE);
			String retry = this.activity.getString(R.string.kk_please_retry);
			// With a combined text of 12 characters, the span covers characters 9 to 12, which are
			// the last three characters of the retry text.
			SpannableString ss = new SpannableString(activity
					.getString(msg.arg1) + "," + retry);
			// 最后三个字符可点击，用于重新加载
			ss.setSpan(new FansRetrySpan(this), ss.length() - 3,
					ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.activity.errorInfo.setText(ss);
			this.activity.errorInfo.setMovementMethod(LinkMovementMethod
					.getInstance());
			break;
		case WHAT_SHOW_LIST:
			this.activity.list.setVisibility(View.VISIBLE);
			this.activity.progress.setVisibility(View.GONE);
			this.activity.errorInfo.setVisibility(View.GONE);
			break;
		case WHAT_ERROR:
			this.activity.list.setVisibility(View.GONE);
			this.activity.progress.setVisibility(View.GONE);
			this.activity.errorInfo.setVisibility(View.VISIBLE);
			this.activity.errorInfo.setText(msg.arg1);
			break;
		}
	}
}
