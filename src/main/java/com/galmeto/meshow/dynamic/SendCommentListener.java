/*
 * Posts a comment when the publish button is clicked. It hides the emoticon panel and rejects
 * blank input with a toast. Otherwise it shows the activity's status text and sends the comment
 * for the current news id.
 */
package com.galmeto.meshow.dynamic;

import android.text.TextUtils;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 发表评论按钮的点击事件
 *
 */
final class SendCommentListener implements View.OnClickListener {
	
	private MessageDetailed activity;

	SendCommentListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if(activity.emoView.isShown()) {			// 表情视图显示时点击评论，则隐藏表情视图
			activity.emoView.hide();
		}
		String context = activity.inputText.getText().toString().trim();
		// Only this check uses the trimmed text. The request sends the hint followed by the
		// untrimmed text, so any hint becomes a prefix of the comment.
		if (TextUtils.isEmpty(context)) {
			MeshowUtils.showToast(activity, R.string.kk_comment_context_none);
		} else {
			activity.toastText.setVisibility(View.VISIBLE);
			HttpService.getInstance().requestSendComment(UserSession.getInstance().getUserId(),
					UserSession.getInstance().getToken(), activity.userInfo.getNewsId(), activity.inputText
							.getHint().toString() + activity.inputText.getText().toString());
		}
	}
}
