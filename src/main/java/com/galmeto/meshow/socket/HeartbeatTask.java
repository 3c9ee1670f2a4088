/*
 * Timer task that sends the API version-check message through the owning RoomSocketManager on each
 * scheduled run.
 */
package com.galmeto.meshow.socket;

import com.galmeto.meshow.dynamic.ApiRequests;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {
	
	private RoomSocketManager manager;
	
	HeartbeatTask(RoomSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		String msg = ApiRequests.getVersionCheckMessage();
		manager.sendMessage(msg);
	}
}
