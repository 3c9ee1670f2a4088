/*
 * Finishes the task screen when the view it is attached to, the title back button, is tapped.
 */
package com.galmeto.meshow.task;

import android.view.View;

final class CloseTaskListener implements View.OnClickListener {

	private TaskActivity activity;

	CloseTaskListener(TaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}

}
