/*
 * Switches the star rank screen between three view states by message type: loading, showing the
 * list, and a load error with a tappable retry. Messages are handled in dispatchMessage itself, so
 * handleMessage and posted Runnables are not used by this handler. For loading and error messages,
 * arg1 carries a string resource id for the shown text.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.galmeto.meshow.R;

/**
 * 排行榜Handler.
 * 
 */
final class RoomStarRankHandler extends Handler {

	/**
	 * activity.
	 */
	final RoomStarRankActivity activity;

	/**
	 * 构造器.
	 * 
	 * @param activity
	 */
	RoomStarRankHandler(RoomStarRankActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		// 加载中
		case 1:
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.infoText.setVisibility(View.VISIBLE);
			// arg1 is read as a string resource id, so it must name an existing string.
			activity.infoText.setText(msg.arg1);
			break;
		// 显示排行
		case 2:
			activity.loadingView.setVisibility(View.GONE);
			activity.rankListView.setVisibility(View.VISIBLE);
			break;
		// 加载出错
		case 3:
			activity.rankListView.setVisibility(View.GONE);
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.GONE);
			activity.infoText.setVisibility(View.VISIBLE);
			String retry = activity.getString(R.string.kk_please_retry);
			// The error text is the message, a comma, then the retry text; the span below covers
			// its last three characters, e.g. indexes 7 to 10 for a 10-character text.
			String message = activity.getString(msg.arg1) + "," + retry;
			SpannableString clickText = new SpannableString(message);
			int length = clickText.length();
			String lengthInfo = "length=" + length;
			// 末尾3个字符可点击重试
			clickText.setSpan(
					new RetryClickableSpan(RoomStarRankHandler.this), clickText
							.length() - 3, clickText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			activity.infoText.setText(clickText);
			// LinkMovementMethod makes the TextView pass taps on to the clickable span.
			activity.infoText.setMovementMethod(LinkMovementMethod
					.getInstance());
			break;
		// Unknown message types are ignored.
		default:
			String undefinedInfo = "undefine msg type->" + msg.what;
			break;
		}

	}

}
