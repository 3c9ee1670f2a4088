/*
 * Clickable span placed on the error text; a tap logs and calls loadTasks again, which checks the
 * network again.
 */
package com.galmeto.meshow.task;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

final class RetrySpan extends ClickableSpan {
	
	private TaskHandler handler;

	RetrySpan(TaskHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		Log.d(TaskActivity.TAG,"load again");
		handler.activity.loadTasks();		
	}
}
