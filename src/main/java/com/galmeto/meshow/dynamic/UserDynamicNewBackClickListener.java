/*
 * Handles the back tap on the new-dynamic screen. It reads the activity's text input and image
 * path directly, and either finishes the activity or asks it for its confirm dialog tagged 23.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

import com.galmeto.meshow.R;

final class UserDynamicNewBackClickListener implements View.OnClickListener {
	
	private UserDynamicNew activity;
	
	UserDynamicNewBackClickListener(UserDynamicNew activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 如果输入框和图片都为空则不出提示框直接finish(),否则出提示框，询问是否退出
		if (activity.contentInput.getText().toString().trim().equals("") && activity.imagePath.trim().equals("")) {
			// Blank means empty after trim, so text that is only whitespace still closes without
			// asking.
			activity.finish();
		} else {
			// 23 marks this dialog as the back action. SubmitClickListener uses 25.
			activity.showConfirmDialog(activity, 
					R.string.kk_dynamic_news_tishi,
					R.string.kk_dynamic_news_dialog_cancal, 
					R.string.kk_dynamic_news_dialog_true,
					R.string.kk_dynamic_news_dialog_false, 
					23);// 标示:返回操作
		}
	}

}
