/*
 * Hides the soft keyboard tied to the activity's content input whenever the view this listener is
 * attached to is clicked.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

import com.galmeto.meshow.util.MeshowUtils;

final class KeyboardClickListener implements View.OnClickListener {
	
	private UserDynamicNew activity;
	
	KeyboardClickListener(UserDynamicNew activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 点击隐藏键盘
		MeshowUtils.hideKeyboard(activity, activity.contentInput);
	}

}
