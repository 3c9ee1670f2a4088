/*
 * Handles the back arrow by putting the activity's refresh flag under "refurbish" in its intent,
 * returning that intent with RESULT_OK and closing the screen.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.view.View;

/**
 * 返回箭头点击事件监听器
 *
 */
final class BackClickListener implements View.OnClickListener {

	private MessageDetailed activity;

	BackClickListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.intent.putExtra("refurbish", activity.refreshNeeded);
		activity.setResult(Activity.RESULT_OK, this.activity.intent);
		activity.finish();
	}
}
