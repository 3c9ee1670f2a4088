/*
 * Resets the comment box when it is touched. It hides the emoticon panel, and if the shared
 * initialized flag is set it clears the text and hint, restores the comment button label, hides
 * the keyboard and clears the flag.
 */
package com.galmeto.meshow.dynamic;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 点击编辑框时对状态的处理
 * 
 */
final class CommentTouchListener implements View.OnTouchListener {

	private MessageDetailed activity;

	CommentTouchListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if(activity.emoView.isShown()) {			// 点击编辑框时隐藏表情
			activity.emoView.hide();
		}
		if (MessageDetailed.initialized) {
			activity.inputText.setText("");
			activity.inputText.setHint("");
			activity.publishButton.setText(R.string.kk_dynamic_comment_bt);
			MeshowUtils.hideKeyboard(activity, activity.inputText);
			MessageDetailed.initialized = false;
		}

		// Returning false lets the edit box still receive the touch.
		return false;
	}

}
