/*
 * Receives each task that BackgroundTaskThread finished, on the Looper of the thread that built
 * the worker. Only messages carrying a task are examined.
 */
package com.galmeto.meshow.util;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
	private BackgroundTaskThread owner;

	TaskHandler(BackgroundTaskThread owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.obj != null) {
			try {
				BackgroundTaskThread thread = owner;
				Object task = msg.obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
