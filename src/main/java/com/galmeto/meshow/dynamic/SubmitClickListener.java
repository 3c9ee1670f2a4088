/*
 * Send button handler: it hides the keyboard, puts a default comment text into an empty or blank
 * input, then opens a confirmation dialog with code 25. UserDynamicNewHandler removes that default
 * text again if posting fails.
 */
package com.galmeto.meshow.dynamic;

import android.text.TextUtils;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

final class SubmitClickListener implements View.OnClickListener {
	
	private UserDynamicNew activity;
	
	
	SubmitClickListener(UserDynamicNew activity) {
		this.activity = activity;
	}

	// 发送按钮
	@Override
	public final void onClick(View v) {
		
		// 隐藏键盘
		MeshowUtils.hideKeyboard(activity, activity.contentInput);

		// 判断输入的内容
		if (TextUtils.isEmpty(activity.contentInput.getText().toString().trim())) {
			// 没有输入内容的处理
			activity.contentInput.setText(R.string.kk_comment_context);
		}

		// 发表动态前的确认窗口
		activity.showConfirmDialog(activity, R.string.kk_dynamic_news_tishi,
				R.string.kk_dynamic_news_dialog_submit,
				R.string.kk_dynamic_news_dialog_true,
				R.string.kk_dynamic_news_dialog_false, 25);
	}

}
